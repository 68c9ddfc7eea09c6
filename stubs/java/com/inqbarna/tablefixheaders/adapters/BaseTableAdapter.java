/*
 * Stand-in for the TableFixHeaders library (com.inqbarna:tablefixheaders), which no reachable
 * registry serves: the adapter a TableFixHeaders view reads its cells from. Rows and columns run
 * from -1 (the header row / header column) to getRowCount()-1 / getColumnCount()-1.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {
    /** Number of data rows, not counting the header row -1. */
    public abstract int getRowCount();

    /** Number of data columns, not counting the header column -1. */
    public abstract int getColumnCount();

    /** The cell view for row and column (either may be -1 for a header). */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width in pixels of column (-1 for the header column). */
    public abstract int getWidth(int column);

    /** Height in pixels of row (-1 for the header row). */
    public abstract int getHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();
}
