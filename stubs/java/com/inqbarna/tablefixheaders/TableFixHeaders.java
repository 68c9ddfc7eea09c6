/*
 * Stand-in for the TableFixHeaders library (com.inqbarna:tablefixheaders), which no reachable
 * registry serves: a plain table view scrolling both ways that lays out the adapter's cells in
 * rows, header row -1 first and header column -1 leftmost. The headers scroll with the cells.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ScrollView {
    private final LinearLayout rows;

    public TableFixHeaders(Context context) {
        super(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        horizontal.addView(rows, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(horizontal, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Builds the table's cells from the adapter. */
    public void setAdapter(BaseTableAdapter adapter) {
        rows.removeAllViews();
        for (int row = -1; row < adapter.getRowCount(); row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = -1; column < adapter.getColumnCount(); column++) {
                rowLayout.addView(adapter.getView(row, column, null, rowLayout),
                        new LinearLayout.LayoutParams(adapter.getWidth(column), adapter.getHeight(row)));
            }
            rows.addView(rowLayout);
        }
    }
}
