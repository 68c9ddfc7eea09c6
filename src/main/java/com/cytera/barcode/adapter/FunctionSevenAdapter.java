/*
 * Feeds an expandable list in which each group row is a pallet detail entry and its children are
 * the barcodes scanned under it. Each group row sums its children's NQTY to show the scanned
 * total, the difference from NPLANQTY and the barcode count, and turns red when the scan exceeds
 * the plan. Each child row shows a joined barcode string, a checkbox driven by bChecked and a
 * colour driven by STATUS. Clicks on a child do not change data here; they post a code with the
 * status and both positions through WsUtil.toAsync to FunctionSevenActivity. The two lists are
 * indexed in parallel: childList.get(i) holds the children of fatherList.get(i).
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytera.barcode.Entity.FunctionSevenBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletDetaiEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.activity.FunctionSevenActivity;
import com.cytera.barcode.util.Constant.FunctionSevenConstant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.MathUtils;
import com.cytera.barcode.util.WsUtil;

import java.util.List;

/**
 * 功能七，扫描板条码，绑定栈板
 * 扩展列表适配器
 */
public class FunctionSevenAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Must have at least as many entries as fatherList. getChildrenCount and getGroupView index it
     * by group position and throw if it is shorter.
     */
    private List<List<FunctionSevenBarcodeEntity>> childList;//子目录实体类集合
    private List<FunctionSevenPalletDetaiEntity> fatherList;//父目录实体类集合

    public FunctionSevenAdapter(Context context, List<List<FunctionSevenBarcodeEntity>> childList, List<FunctionSevenPalletDetaiEntity> fatherList) {
        this.context = context;
        this.childList = childList;
        this.fatherList = fatherList;
    }

    /**
     * 获取父目录总数;
     */
    @Override
    public int getGroupCount() {
        return fatherList.size();
    }

    /**
     * 获取子目录总数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty inner list gives a group that expands to nothing. Its header still renders,
        // through the zero branch of getGroupView.
        return childList.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return fatherList.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Cached in the row's tag, so a recycled group row skips the findViewById lookups.
     */
    private class FatherHold {
        TextView tvBoardNo;
        TextView tvAllQty;
        TextView tvDifferentQty;
        TextView tvScanQty;
        TextView tvBarcodeScanQty;
        ImageView imJiantou;
    }

    private class ChildHold {
        TextView tvBarcode;
        CheckBox checkBox;
        LinearLayout linearLayout;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FatherHold hold;
        if (convertView == null) {
            hold = new FatherHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.function_seven_father_item, parent, false);
            hold.tvBoardNo = (TextView) convertView.findViewById(R.id.tvBoardNo);
            hold.tvAllQty = (TextView) convertView.findViewById(R.id.tvAllQty);
            hold.tvDifferentQty = (TextView) convertView.findViewById(R.id.tvDifferenceQty);
            hold.tvScanQty = (TextView) convertView.findViewById(R.id.tvScanQty);
            hold.imJiantou = (ImageView) convertView.findViewById(R.id.imJiantou);
            hold.tvBarcodeScanQty = (TextView) convertView.findViewById(R.id.tvScanBarcodeQty);
            convertView.setTag(hold);
        } else {
            hold = (FatherHold) convertView.getTag();
        }
        // SPRODUCTNO and NPLANQTY are shown as the strings they arrive as. NPLANQTY is parsed as a
        // number only for the difference and the overscan check.
        hold.tvBoardNo.setText(fatherList.get(groupPosition).SPRODUCTNO);
        hold.tvAllQty.setText(fatherList.get(groupPosition).NPLANQTY);//全部数量

        List<FunctionSevenBarcodeEntity> list = childList.get(groupPosition);//获取某个父亲项下的子条码
        // Stays 0.0 for an empty group, so the overscan test at the end compares 0 against the
        // plan and that group is never coloured as overscanned.
        double scanCount = 0.0;
        if (list.size() == 0) {
            hold.tvScanQty.setText("0");
            hold.tvDifferentQty.setText(fatherList.get(groupPosition).NPLANQTY);
            hold.tvBarcodeScanQty.setText("(0)");
        } else {
            for (int i = 0; i < list.size(); i++) {
                // Each child's NQTY is parsed as a double. A non-numeric or null NQTY throws here
                // and stops the whole row from rendering.
                scanCount = scanCount + Double.parseDouble(list.get(i).NQTY);
            }
            scanCount = MathUtils.getNumberByTwoDecimal(scanCount);
            hold.tvScanQty.setText(scanCount + "");//扫描数量
            // The difference is plan minus scanned, before rounding. Plan "10" with children "4"
            // and "8" gives scanned 12.0 and difference -2.0, so overscans show a negative number.
            hold.tvDifferentQty.setText((MathUtils.getNumberByTwoDecimal(Double.parseDouble(fatherList.get(groupPosition).NPLANQTY) - scanCount) + "")); //差异数量
            hold.tvBarcodeScanQty.setText("(" + list.size() + ")");//扫描的条码个数
        }


        if (isExpanded) {
            hold.imJiantou.setImageResource(R.drawable.icon_towards_top);
        } else {
            hold.imJiantou.setImageResource(R.drawable.icon_towards_bottom);
        }

        // Strictly greater, so a scan exactly equal to the plan keeps the grey row. Both branches
        // reset the background and all four text colours, because a recycled view would otherwise
        // keep the red styling of the row it last showed.
        if (scanCount > Double.parseDouble(fatherList.get(groupPosition).NPLANQTY)) {
            convertView.setBackgroundColor(Color.parseColor("#CD7054"));
            hold.tvDifferentQty.setTextColor(Color.WHITE);
            hold.tvScanQty.setTextColor(Color.WHITE);
            hold.tvAllQty.setTextColor(Color.WHITE);
            hold.tvBoardNo.setTextColor(Color.WHITE);
        } else {
            hold.tvDifferentQty.setTextColor(Color.BLACK);
            hold.tvScanQty.setTextColor(Color.BLACK);
            hold.tvAllQty.setTextColor(Color.BLACK);
            hold.tvBoardNo.setTextColor(Color.BLACK);
            convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHold hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.function_seven_child_item, parent, false);
            hold = new ChildHold();
            hold.tvBarcode = (TextView) convertView.findViewById(R.id.tvFunctionSevenBarcode);
            hold.checkBox = (CheckBox) convertView.findViewById(R.id.ckbFunctionSevenItem);
            hold.linearLayout = (LinearLayout) convertView.findViewById(R.id.lineFunctionSevenBarcode);
            convertView.setTag(hold);
        } else {
            hold = (ChildHold) convertView.getTag();
        }
        FunctionSevenBarcodeEntity entity = childList.get(groupPosition).get(childPosition);
        // Read again on every child bind, so a changed stored separator takes effect on the next
        // redraw without rebuilding the adapter.
        String spilt = DMLDBHelper.getData("barcodeQtySplit", context, "");
        // Joins SBOARD, SBARCODE, NQTY, SDIFF1 and SDIFF2, each followed by the separator and a
        // colon; the first colon is the full-width one. A null SDIFF1 or SDIFF2 is shown as a
        // single space so the field count stays the same.
        String barcode = entity.SBOARD + spilt + "：" +
                entity.SBARCODE + spilt + ":" +
                entity.NQTY + spilt + ":" +
                (entity.SDIFF1 == null ? " " : entity.SDIFF1) + spilt + ":" +
                (entity.SDIFF2 == null ? " " : entity.SDIFF2);
        hold.tvBarcode.setText(barcode);
        // Only "1", compared case-insensitively, checks the box; every other value unchecks it.
        // Setting it on each bind stops a recycled row from keeping the old check state.
        hold.checkBox.setChecked((entity.bChecked.equalsIgnoreCase("1")) ? true : false);//通过此来判断选中状态
        // Captured at bind time for the listeners below. A later change to the entity's STATUS
        // reaches them only after the row is rebound.
        final String status = childList.get(groupPosition).get(childPosition).STATUS;
        // "-1" gives an orange row and "1" a blue row, both with white text. Any other status gets
        // white with black text. A null STATUS throws here.
        if (status.equals("-1")) {
            hold.linearLayout.setBackgroundColor(Color.parseColor("#EE9572"));
            hold.tvBarcode.setTextColor(Color.WHITE);
        } else if (status.equals("1")) {
            hold.linearLayout.setBackgroundColor(Color.parseColor("#9AC0CD"));
            hold.tvBarcode.setTextColor(Color.WHITE);
        } else {
            hold.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            hold.tvBarcode.setTextColor(Color.BLACK);
        }

        // New listeners are set on each bind, replacing those of the row this view showed before,
        // so the captured positions always match the current entity.
        hold.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so SELECT_BARCODE from the click listener
                // is not also sent.
                WsUtil.toAsync(FunctionSevenConstant.BE_SURE_TO_CHANGE, FunctionSevenActivity.class, status, "" + groupPosition, "" + childPosition);
                return true;
            }
        });

        hold.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positions go out as strings and refer to the list order at bind time. The
                // receiver has to parse them, and they are only valid while childList keeps that
                // order.
                WsUtil.toAsync(FunctionSevenConstant.SELECT_BARCODE, FunctionSevenActivity.class, status, "" + groupPosition, "" + childPosition);
            }
        });

        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
