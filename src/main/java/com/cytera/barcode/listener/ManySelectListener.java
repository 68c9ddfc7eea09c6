/*
 * Callback that receives an array of Boolean flags through sure.
 */
package com.cytera.barcode.listener;

public interface ManySelectListener {
    void sure(Boolean[] checks);
}
