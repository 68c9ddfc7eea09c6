/*
 * Lists bills found by an online print search. Each row shows SBILLNO and a checkbox set from the
 * item's choose field. Row views are reused, and both values are written again each time a row is
 * bound.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytera.barcode.Entity.PrintBillSearchOnline;
import com.cytera.barcode.R;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

public class PrintSearchOnlineAdapter extends HsBaseAdapter<PrintBillSearchOnline> {
    public PrintSearchOnlineAdapter(List<PrintBillSearchOnline> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.print_online_search_item, parent, false);
        }
        CheckBox cbPrintItem = ViewHolder.get(convertView,R.id.cbPrintOnlineSearchItem);
        TextView tvBillNo = ViewHolder.get(convertView,R.id.tvPrintOnlineSearchItem);

        final PrintBillSearchOnline item  = mList.get(position);
        // The check state is always copied from the item, so a recycled row never shows another
        // bill's choice.
        cbPrintItem.setChecked(item.choose);
        tvBillNo.setText(item.SBILLNO);

        return convertView;
    }
}
