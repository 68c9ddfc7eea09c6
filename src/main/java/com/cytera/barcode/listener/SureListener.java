/*
 * Callback that reports a single boolean flag through sure.
 */
package com.cytera.barcode.listener;

public interface SureListener {
    void sure(boolean isClick);
}
