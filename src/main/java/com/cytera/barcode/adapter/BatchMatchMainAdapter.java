/*
 * Renders each BatchMainCardSubData as a centred two-line text row in the shared listview_item
 * layout, with the row's checkbox hidden. Line one shows the lot, the stock quantity with its
 * unit, and the location. Line two shows the outgoing rolls, the outgoing quantity in the card's
 * unit, and the same quantity in the other unit.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytera.barcode.Entity.BatchMainCardSubData;
import com.cytera.barcode.R;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

public class BatchMatchMainAdapter extends BaseAdapter {
    private Context context;
    private List<BatchMainCardSubData> cardSubDatas;
    private LayoutInflater inflater;

    public BatchMatchMainAdapter(Context context, List<BatchMainCardSubData> cardSubDatas) {
        this.context = context;
        this.cardSubDatas = cardSubDatas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cardSubDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return cardSubDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; its children are then
            // fetched through ViewHolder.get by id.
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
        }
        TextView tvListViewItem = (TextView) ViewHolder.get(convertView, R.id.tvListViewItem);
        CheckBox cbListViewItem = (CheckBox) ViewHolder.get(convertView, R.id.cbListViewItem);
        // The layout's checkbox is not used here, so it is hidden on every bind, recycled rows
        // included.
        cbListViewItem.setVisibility(View.GONE);
        BatchMainCardSubData cardSubData = cardSubDatas.get(position);
        tvListViewItem.setGravity(Gravity.CENTER_HORIZONTAL);
        // Turning off single-line mode lets the "\n" in the text break onto a second line.
        tvListViewItem.setSingleLine(false);
        // Fields are separated by double tabs. The last label is "米" when SUNIT is "码", and
        // otherwise comes from the batch_match_input_qty_code string.
        tvListViewItem.setText(cardSubData.SMATERIALLOT + "\t\t" + context.getString(R.string.save_one_char) + cardSubData.NSTOCKQTY + cardSubData.SUNIT + "\t\t"
                + cardSubData.SLOCATION + "\n" + cardSubData.IOUTROLL + context.getString(R.string.batch_match_input_qty_volume) + "\t\t" + cardSubData.NOUTQTYM + cardSubData.SUNIT + "\t\t" + cardSubData.NOUTQTYYDS + (cardSubData.SUNIT.equals("码") ? "米" : context.getString(R.string.batch_match_input_qty_code)));
        int size = 15;
        // 15 dp is converted to pixels using the screen's display metrics and applied as pixels.
        tvListViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, cbListViewItem.getResources().getDisplayMetrics()));
        // The text weight is reset to normal on every bind, so a recycled row shows plain text.
        tvListViewItem.getPaint().setFakeBoldText(false);
        return convertView;
    }
}
