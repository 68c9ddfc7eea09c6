/*
 * A table row that passes clicks and long clicks on its cells up to row-level listeners, handing
 * them the row itself rather than the cell that was touched. Listeners are looked up when the
 * event fires, so they may be set before or after cells are added.
 */
package com.cytera.barcode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;

public class BarcodeTableRow extends TableRow {

    private OnTableItemClickListener onTableItemClickListener;
    private OnLongTableItemClickListener onLongTableItemClickListener;

    public BarcodeTableRow(Context context) {
        super(context);
    }

    public BarcodeTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTableItemClickListener(OnTableItemClickListener onTableItemClickListener) {
        this.onTableItemClickListener = onTableItemClickListener;
    }

    public void setOnLongTableItemClickListener(OnLongTableItemClickListener onLongTableItemClickListener) {
        this.onLongTableItemClickListener = onLongTableItemClickListener;
    }

    /**
     * Each child added through this overload is wired to the row listeners right after it joins
     * the row.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        click(child);
    }

    /**
     * Replaces any click and long-click listener the child already had.
     */
    private void click(View child) {
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTableItemClickListener != null) {
                    onTableItemClickListener.onTableItemClick(BarcodeTableRow.this);
                }
            }
        });

        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onLongTableItemClickListener != null) {
                    onLongTableItemClickListener.onLongTableItemClick(BarcodeTableRow.this);
                }
                // Returns true even with no listener set, so the long press is consumed and no
                // ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * Same wiring for insertion at a given position, so cells added by index also report clicks.
     */
    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        click(child);
    }

    public interface OnTableItemClickListener {
        void onTableItemClick(BarcodeTableRow view);
    }

    public interface OnLongTableItemClickListener {
        void onLongTableItemClick(BarcodeTableRow view);
    }

}
