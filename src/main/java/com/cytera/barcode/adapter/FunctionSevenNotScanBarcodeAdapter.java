/*
 * Lists pallet barcode entries that still need scanning. Each row shows the product number, the
 * bill number, a colon-joined barcode line and a 1-based serial. Rows are recycled through a Hold
 * kept in the view tag, and the list is read by reference on every bind.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytera.barcode.Entity.FunctionSevenPalletBarcodeEntity;
import com.cytera.barcode.R;

import java.util.List;

/**
 * 功能七，未扫描完条码信息的适配器
 */

public class FunctionSevenNotScanBarcodeAdapter extends BaseAdapter {
    private Context context;
    private List<FunctionSevenPalletBarcodeEntity> list;

    public FunctionSevenNotScanBarcodeAdapter(Context context, List<FunctionSevenPalletBarcodeEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Hold {
        TextView tvBarcode;
        TextView tvBillNo;
        TextView tvProduct;
        /**
         * Filled from the adapter position, not from any field of the entity.
         */
        TextView tvPosition; //条码序号
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.seven_not_scan_barcode_item, parent, false);
            hold = new Hold();
            hold.tvBarcode = (TextView) convertView.findViewById(R.id.tvSevenNotScanBarcode);
            hold.tvBillNo = (TextView) convertView.findViewById(R.id.tvSevenNotScanBarcodeBillNo);
            hold.tvProduct = (TextView) convertView.findViewById(R.id.tvSevenNotScanBarcodeProduct);
            hold.tvPosition = (TextView) convertView.findViewById(R.id.tvSevenNotScanBarcodePosition);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }
        FunctionSevenPalletBarcodeEntity entity = list.get(position);
        hold.tvProduct.setText(entity.SPRODUCTNO); //物品编号
        hold.tvBillNo.setText(entity.SBILLNO); //工单号
        // Builds SBARCODE:NQTY:SDIFF1:SDIFF2. A null SDIFF1 or SDIFF2 becomes empty text, so
        // barcode "A1" with quantity "5" and both diffs null shows "A1:5::". A null SBARCODE or
        // NQTY prints as "null" through string concatenation.
        String barcode = entity.SBARCODE + ":" +
                entity.NQTY + ":" + //数量
                (entity.SDIFF1 == null ? "" : entity.SDIFF1)  + ":" +
                (entity.SDIFF2 == null ? "" : entity.SDIFF2);
        hold.tvBarcode.setText(barcode);
        // Converts the 0-based position to a 1-based serial, so the first row shows "1". The
        // serial follows list order and renumbers when entries are removed.
        hold.tvPosition.setText((position + 1) + "");
        return convertView;
    }
}
