/*
 * Feeds a popup list of companies, one row per Company. Each row shows only SCOMPANYNAME, in black
 * on the bg_lv_item background, with the row's divider line hidden.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytera.barcode.Entity.Company;
import com.cytera.barcode.R;
import com.cytera.barcode.util.DrawableCache;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

public class CompanyAdapter extends BaseAdapter {
    private Context context;
    private List<Company> companyList;
    private LayoutInflater inflater;

    public CompanyAdapter(Context context, List<Company> companyList) {
        this.context = context;
        this.companyList = companyList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return companyList.size();
    }

    @Override
    public Object getItem(int position) {
        return companyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The popup row layout is inflated only when no recycled view is offered.
            convertView = inflater.inflate(R.layout.popup_listview_item, parent, false);
        }
        View popupLvItemLine = ViewHolder.get(convertView, R.id.popupLvItemLine);
        // Divider visibility, background and text colour are set on every bind, so recycled rows
        // always look the same.
        popupLvItemLine.setVisibility(View.GONE);
        LinearLayout popupLvItemLayout = (LinearLayout) ViewHolder.get(convertView, R.id.popupLvItemLayout);
        TextView tvPopupItem = (TextView) ViewHolder.get(convertView, R.id.tvPopupItem);
        popupLvItemLayout.setBackground(DrawableCache.getInstance().getDrawable(R.drawable.bg_lv_item, context));
        tvPopupItem.setTextColor(Color.BLACK);
        tvPopupItem.setText(companyList.get(position).SCOMPANYNAME);
        return convertView;
    }
}
