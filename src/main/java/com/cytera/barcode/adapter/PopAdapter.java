/*
 * Shows a popup list of strings, one row per string. Only a row whose text equals the
 * feedback_info_by_barcode string shows its checkbox area, with the box checked according to the
 * flag given to the constructor. Every other row hides that area.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytera.barcode.R;

import java.util.List;

public class PopAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * This is fixed at construction, so the adapter must be built again for the checkbox to show a
     * new value.
     */
    private boolean isShowMsg;
    public PopAdapter(Context context,List<String> list,boolean isShowMsg){
        this.context = context;
        this.list = list;
        this.isShowMsg = isShowMsg;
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
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is never reused, so each row's
        // visibility and check state start fresh.
        View view = inflater.inflate(R.layout.popup_listview_item, parent, false);

        Wrapper wrapper = new Wrapper();
        wrapper.tvPopupItem = (TextView) view.findViewById(R.id.tvPopupItem);
        wrapper.cbPop = (CheckBox) view.findViewById(R.id.cbPop);
        wrapper.popItemLayout = (LinearLayout)view.findViewById(R.id.popItemLayout);

        view.setTag(wrapper);

        String name = list.get(position);

        wrapper.tvPopupItem.setText(name);
        // The match is on displayed text against the localized resource, so it follows whatever
        // language the resources resolve to.
        if (name.equals(context.getString(R.string.feedback_info_by_barcode))) {
            wrapper.popItemLayout.setVisibility(View.VISIBLE);
            wrapper.cbPop.setChecked(isShowMsg);
        } else {
            wrapper.popItemLayout.setVisibility(View.GONE);
        }

        return view;
    }
    private class Wrapper {
        TextView tvPopupItem;
        CheckBox cbPop;
        LinearLayout popItemLayout;
    }
}
