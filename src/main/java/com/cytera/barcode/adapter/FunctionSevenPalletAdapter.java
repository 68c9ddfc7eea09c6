/*
 * Lists pallets by bill number and SDIFF1, each with one button. The button reads "choose" once
 * the entity's isDownload is true and "download" before that. Pressing it shows the shared loading
 * dialog and posts DOWNLOAD_PALLET with the row position through WsUtil.toAsync to
 * FunctionSevenPallentListActivity. Rows are recycled through a PalletHold in the view tag.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cytera.barcode.Entity.FunctionSevenPalletEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.activity.FunctionSevenPallentListActivity;
import com.cytera.barcode.util.Constant.FunctionSevenConstant;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.List;

/**
 * 功能七，栈板列表的适配器
 */
public class FunctionSevenPalletAdapter extends BaseAdapter {
    private Context context;
    private List<FunctionSevenPalletEntity> palletNoList;
    /**
     * Shared by all rows and shown from any button press. Nothing in this adapter dismisses it, so
     * whoever handles DOWNLOAD_PALLET has to.
     */
    private LoadProgressDialog dialog;

    public FunctionSevenPalletAdapter(Context context, List<FunctionSevenPalletEntity> palletNoList, LoadProgressDialog dialog) {
        this.context = context;
        this.palletNoList = palletNoList;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return palletNoList.size();
    }

    @Override
    public Object getItem(int position) {
        return palletNoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PalletHold {
        TextView tvPalletNo;
        TextView tvSdiff1;
        Button btnDownload;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PalletHold hold;
        if (convertView == null) {
            hold = new PalletHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.function_seven_pallet_item, parent, false);
            hold.tvPalletNo = (TextView) convertView.findViewById(R.id.tvFunctionSevenPallet);
            hold.btnDownload = (Button) convertView.findViewById(R.id.btnFunctionSevenPalletDownload);
            hold.tvSdiff1 = (TextView) convertView.findViewById(R.id.tvFunctionSevenSdiff1);
            convertView.setTag(hold);
        } else {
            hold = (PalletHold) convertView.getTag();
        }
        hold.tvPalletNo.setText(palletNoList.get(position).SBILLNO); //工单编号
        // SDIFF1 is shown as received, with no null substitution, unlike the barcode adapters.
        hold.tvSdiff1.setText(palletNoList.get(position).SDIFF1);
        // Only the label changes with isDownload. Both labels send the same code DOWNLOAD_PALLET,
        // so its receiver has to tell download from choose.
        if (palletNoList.get(position).isDownload) {
            hold.btnDownload.setText(context.getString(R.string.choose));
        } else {
            hold.btnDownload.setText(context.getString(R.string.download));
        }

        // Replaced on every bind so the captured final position always matches the row currently
        // shown.
        hold.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the post, so the dialog is up while the asynchronous work runs.
                OtherUtil.showLoadDialog(dialog);
                //发送栈板下标给异步
                WsUtil.toAsync(FunctionSevenConstant.DOWNLOAD_PALLET, FunctionSevenPallentListActivity.class, position + "");
            }
        });
        return convertView;
    }
}
