/*
 * Shows FunctionFourBarcode rows as a checkbox plus a text joining the barcode, the quantity and
 * four difference fields, coloured by the row's state. The separator after each of the first four
 * values comes from the stored "barcodeQtySplit" setting, which defaults to "".
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytera.barcode.Entity.FunctionFourBarcode;
import com.cytera.barcode.R;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

public class FunctionFourAdapter extends BaseAdapter {
    private List<FunctionFourBarcode> itemList;
    private Context context;

    public FunctionFourAdapter(List<FunctionFourBarcode> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.function_four_item, parent, false);
        }
        TextView tvFunctionFourItem = (TextView) ViewHolder.get(convertView, R.id.tvFunctionFourItem);
        CheckBox cbFunctionFourItem = (CheckBox) ViewHolder.get(convertView, R.id.cbFunctionFourItem);
        FunctionFourBarcode functionFourBarcode = itemList.get(position);
        // BCHECKED is stored as text; only "true" in any letter case checks the box, and null or
        // any other value leaves it unchecked.
        cbFunctionFourItem.setChecked(Boolean.parseBoolean(functionFourBarcode.BCHECKED));
        // Example: SBARCODE "A1", NQTY "3", separator "*" and SDIFF1 to SDIFF4 "a" to "d" give "A1
        // : 3* : a* : b* : c* : d".
        tvFunctionFourItem.setText(functionFourBarcode.SBARCODE + " : " + functionFourBarcode.NQTY + DMLDBHelper.getData("barcodeQtySplit", context, "")
                + " : " + functionFourBarcode.SDIFF1 + DMLDBHelper.getData("barcodeQtySplit", context, "")
                + " : " + functionFourBarcode.SDIFF2 + DMLDBHelper.getData("barcodeQtySplit", context, "")
                + " : " + functionFourBarcode.SDIFF3 + DMLDBHelper.getData("barcodeQtySplit", context, "")
                + " : " + functionFourBarcode.SDIFF4);
        // isSelected wins over bOtherBarcode, and black is the fallback. The colour is set on
        // every bind so a recycled row does not keep an old colour.
        if (functionFourBarcode.isSelected) {
            tvFunctionFourItem.setTextColor(context.getResources().getColor(R.color.blue));
        } else if (functionFourBarcode.bOtherBarcode) {
            tvFunctionFourItem.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            tvFunctionFourItem.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }
}
