/*
 * Shows a list of strings, one per row, in the single text view of function_seven_menu_item,
 * reusing rows through the Hold tag.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytera.barcode.R;

import java.util.List;

/**
 * 功能七，首页，多个栈板列表，适配器
 */

public class FunctionSevenMenuAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference. The row count and text follow this list each time the view redraws.
     */
    private List<String> menuItemList;

    public FunctionSevenMenuAdapter(Context context, List<String> menuItemList) {
        this.context = context;
        this.menuItemList = menuItemList;
    }

    @Override
    public int getCount() {
        return menuItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position, so ids shift when entries are inserted or
        // removed.
        return position;
    }

    private class Hold {
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold hold;
        if (convertView == null) {
            hold = new Hold();
            convertView = LayoutInflater.from(context).inflate(R.layout.function_seven_menu_item, parent, false);
            hold.textView = (TextView) convertView.findViewById(R.id.tvFunctionSevenMenu);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }
        // The string is shown exactly as stored, with no formatting.
        hold.textView.setText(menuItemList.get(position));
        return convertView;
    }
}
