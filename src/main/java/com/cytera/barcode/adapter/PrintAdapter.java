/*
 * Lists saved print records, one row each, with the bill number and a checkbox showing whether the
 * record is chosen. Rows are inflated once and reused, and both views are set again on every bind.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.sqlitebean.PrintInSQLite;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

public class PrintAdapter extends HsBaseAdapter<PrintInSQLite> {

    public PrintAdapter(List<PrintInSQLite> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.print_item, parent, false);
        }
        CheckBox cbPrintItem = ViewHolder.get(convertView,R.id.cbPrintItem);
        TextView tvBillNo = ViewHolder.get(convertView,R.id.tvPrintItem);

        final PrintInSQLite item  = mList.get(position);
        tvBillNo.setText(item.getBillNo());
        // This is set on every bind, because a recycled row would otherwise keep the previous
        // item's check state.
        cbPrintItem.setChecked(item.isChoose());

        return convertView;
    }
}
