/*
 * Callback that receives a chosen position as an int through sure.
 */
package com.cytera.barcode.listener;

public interface SelectListener {
    void sure(int position);
}
