/*
 * Lists printer devices, one row each, with the device name, its address and a checkbox from
 * isChoose. Rows are inflated once and reused, and all three views are set again from the current
 * DeviceInfo on every bind.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

import sdk.nf.com.DeviceInfo;

public class PrinterConfigAdapter extends HsBaseAdapter<DeviceInfo> {
    public PrinterConfigAdapter(List<DeviceInfo> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.printer_config_item, parent, false);
        }
        TextView tvPrinterName = ViewHolder.get(convertView,R.id.tvPrinterConfigItemName);
        TextView tvPrinterAddress = ViewHolder.get(convertView,R.id.tvPrinterConfigItemAddress);
        CheckBox cbPrinterItem = ViewHolder.get(convertView,R.id.cbPrinterConfigItem);

        final DeviceInfo item  = mList.get(position);
        // The checkbox only mirrors the item's isChoose value. It is rewritten on each bind so
        // reused rows stay correct.
        cbPrinterItem.setChecked(item.isChoose());
        tvPrinterName.setText(item.GetName());
        tvPrinterAddress.setText(item.GetAddress());


        return convertView;
    }
}
