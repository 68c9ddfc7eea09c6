/*
 * Supplies spinner or list rows for bill options, showing each option's SSHOWBILLNO while the
 * caller reads SBILLNO from the same list. The list is held by reference, so items added to it
 * later appear after notifyDataSetChanged. This is how the condition rows fill it. BaseAdapter's
 * default drop-down view calls getView, so the opened list uses the same row layout.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytera.barcode.Entity.UploadSelectBillNo;
import com.cytera.barcode.R;

import java.util.List;

public class UploadSelectBillNoAdapter extends BaseAdapter {

    private List<UploadSelectBillNo> mList;
    private Context mContext;

    public UploadSelectBillNoAdapter(List<UploadSelectBillNo> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the one text view of a row so reused rows skip findViewById.
     */
    private class Hold{
        TextView tvShowBillNo;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        Hold hold;
        // A new row is inflated and tagged with its Hold. A reused row gets its Hold back from the
        // tag.
        if(convertView == null){
            hold = new Hold();
            view = LayoutInflater.from(mContext).inflate(R.layout.mod_seven_setting_items,parent,false);
            hold.tvShowBillNo = (TextView)view.findViewById(R.id.tvModeSevenSelectItem);

            view.setTag(hold);
        }else{
            view = convertView;
            hold = (Hold)view.getTag();
        }
        // Only the shown text is set. The value is kept in SBILLNO on the item itself.
        UploadSelectBillNo item  = (UploadSelectBillNo)getItem(position);
        hold.tvShowBillNo.setText(item.SSHOWBILLNO);
        return view;
    }
}
