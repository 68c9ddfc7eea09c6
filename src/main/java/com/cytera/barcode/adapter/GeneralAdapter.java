package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for one item layout: each row is inflated from itemLayoutId once and filled by
 * initItemView. It holds the caller's list itself, so changes to that list need
 * notifyDataSetChanged; setList swaps the list and refreshes.
 */
public abstract class GeneralAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mList;
    private int mItemLayoutId;

    public GeneralAdapter(Context context, List<T> data, int itemLayoutId) {
        this.mContext = context;
        this.mList = data;
        this.mItemLayoutId = itemLayoutId;
    }

    public void setList(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeneralViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
            viewHolder = new GeneralViewHolder(convertView);
        } else {
            viewHolder = (GeneralViewHolder) convertView.getTag();
        }
        initItemView(viewHolder, getItem(position), position);
        return convertView;
    }

    public abstract void initItemView(GeneralViewHolder viewHolder, T item, int position);
}
