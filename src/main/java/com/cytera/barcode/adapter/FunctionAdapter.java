/*
 * Shows a list of strings, each with a checkbox and a descending index number, and highlights the
 * row whose position was given to setIndex. listBoo supplies each row's checked state by position
 * and must be at least as long as listStr.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytera.barcode.R;

import java.util.List;

public class FunctionAdapter extends BaseAdapter {
    private List<String> listStr;
    private List<Boolean> listBoo;
    private Context context;
    // 用于判断哪一项被选中
    private int index = -1;

    public FunctionAdapter(List<String> listStr, Context context, List<Boolean> listBoo) {
        this.context = context;
        this.listBoo = listBoo;
        this.listStr = listStr;
    }

    /**
     * Only stores the position; the highlight appears when rows are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        return listStr.size();
    }

    @Override
    public Object getItem(int position) {
        return listStr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Wrapper wrapper;
        View view;
        if (convertView == null) {
            wrapper = new Wrapper();
            view = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
            wrapper.tvListViewItem = (TextView) view.findViewById(R.id.tvListViewItem);
            wrapper.cbListViewItem = (CheckBox) view.findViewById(R.id.cbListViewItem);
            wrapper.tvBarcodeIndex = (TextView) view.findViewById(R.id.tvBarcodeIndex);
            view.setTag(wrapper);
        } else {
            view = convertView;
            wrapper = (Wrapper) view.getTag();
        }
        // The selected flag is cleared on the other rows too, because a recycled row may still
        // carry it.
        if (index == position) {
            wrapper.tvListViewItem.setSelected(true);
        } else {
            wrapper.tvListViewItem.setSelected(false);
        }
        // Numbers count down: with 5 items, position 0 shows "5." and position 4 shows "1.".
        wrapper.tvBarcodeIndex.setText((listStr.size() - position) + ".");
        wrapper.tvListViewItem.setText(listStr.get(position));
        wrapper.cbListViewItem.setChecked(listBoo.get(position));
        return view;
    }

    private class Wrapper {
        TextView tvListViewItem;
        CheckBox cbListViewItem;
        TextView tvBarcodeIndex;
    }
}
