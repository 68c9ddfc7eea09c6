/*
 * Callback that receives a quantity and two diff values, all as strings.
 */
package com.cytera.barcode.listener;

public interface PopInputQtyDiff1Diff2Listener {
    void inputQtyDiff1Diff2(String qty, String diff1, String diff2);
}
