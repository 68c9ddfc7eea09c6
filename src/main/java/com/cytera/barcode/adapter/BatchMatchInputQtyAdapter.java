/*
 * Lists the quantity options for one batch card; each row has a checkbox and a text giving the
 * quantity in the card's unit and in the other unit. The checked state is read from selectList by
 * position, so the caller keeps that list as long as qtyItems and changes it to change the
 * selection.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytera.barcode.Entity.BatchMainCardSubData;
import com.cytera.barcode.Entity.BatchMatchQtyItem;
import com.cytera.barcode.R;

import java.util.List;

public class BatchMatchInputQtyAdapter extends BaseAdapter {
    private List<BatchMatchQtyItem> qtyItems;
    private List<Boolean> selectList;
    private BatchMainCardSubData cardSubData;
    private Context context;

    public BatchMatchInputQtyAdapter(List<BatchMatchQtyItem> qtyItems, Context context, List<Boolean> selectList, BatchMainCardSubData cardSubData) {
        this.qtyItems = qtyItems;
        this.selectList = selectList;
        this.cardSubData = cardSubData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return qtyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return qtyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The child views are looked up once, when the row is first inflated, and kept in the tag;
        // recycled rows reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.batch_qty_input_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cbBatchQtyItem = (CheckBox) convertView.findViewById(R.id.cbBatchQtyItem);
            viewHolder.tvBatchQtyItem = (TextView) convertView.findViewById(R.id.tvBatchQtyItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The checked state is set on every bind because a recycled row keeps its previous state.
        viewHolder.cbBatchQtyItem.setChecked(selectList.get(position));
        BatchMatchQtyItem matchQtyItem = qtyItems.get(position);
        // Example: mQty 5, codeQty 6 and SUNIT "米" give "5米6码". When SUNIT is "码", the second
        // label becomes "米" instead.
        viewHolder.tvBatchQtyItem.setText(matchQtyItem.mQty + cardSubData.SUNIT + matchQtyItem.codeQty + (cardSubData.SUNIT.equals("码") ? "米" : "码"));
        return convertView;
    }

    class ViewHolder {
        public CheckBox cbBatchQtyItem;
        public TextView tvBatchQtyItem;
    }
}
