/*
 * Lists pallets by number: each AppLocalPalletList becomes one text row showing getsPalletsNo.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.R;

import java.util.List;

public class FunctionFourPalletAdapter extends BaseAdapter {
    private List<AppLocalPalletList> palletLists;
    private Context context;

    public FunctionFourPalletAdapter(List<AppLocalPalletList> palletLists, Context context) {
        this.palletLists = palletLists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return palletLists.size();
    }

    @Override
    public Object getItem(int position) {
        return palletLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hold hold;
        View view;
        // Hold keeps the TextView in the row's tag after the first inflation, so reused rows skip
        // findViewById.
        if (convertView == null) {
            hold = new Hold();
            view = LayoutInflater.from(context).inflate(R.layout.function_four_pallet_adapter, parent, false);
            hold.tvPallet = (TextView) view.findViewById(R.id.tvPalletsItem);
            view.setTag(hold);
        } else {
            view = convertView;
            hold = (Hold) view.getTag();
        }
        // Only the pallet number is shown; getItem returns the whole AppLocalPalletList for the
        // position.
        hold.tvPallet.setText(palletLists.get(position).getsPalletsNo());
        return view;
    }


    private class Hold {
        TextView tvPallet;

    }
}
