/*
 * Lists board entries by their SPALLETNO, one text view per row of function_seven_plate_item. The
 * list is held by reference and rows are reused through the PlateHold tag.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytera.barcode.Entity.FunctionSevenBoardEntity;
import com.cytera.barcode.R;

import java.util.List;

/**
 * 功能七，板条码列表
 */
public class FunctionSevenPlateAdapter extends BaseAdapter {
    private Context context;
    /**
     * Changes made to this list by its owner are read on the next redraw; the adapter keeps no
     * copy.
     */
    private List<FunctionSevenBoardEntity> plateNoList;

    public FunctionSevenPlateAdapter(Context context, List<FunctionSevenBoardEntity> plateNoList) {
        this.context = context;
        this.plateNoList = plateNoList;
    }

    @Override
    public int getCount() {
        return plateNoList.size();
    }

    @Override
    public Object getItem(int position) {
        return plateNoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PlateHold {
        TextView tvPlateNo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlateHold hold;
        if (convertView == null) {
            hold = new PlateHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.function_seven_plate_item, parent, false);
            hold.tvPlateNo = (TextView) convertView.findViewById(R.id.tvFunctionSevenPlate);
            convertView.setTag(hold);
        } else {
            hold = (PlateHold) convertView.getTag();
        }
        // Only SPALLETNO is displayed. The rest of each FunctionSevenBoardEntity is reachable
        // through getItem but is not drawn.
        hold.tvPlateNo.setText(plateNoList.get(position).SPALLETNO);
        return convertView;
    }
}
