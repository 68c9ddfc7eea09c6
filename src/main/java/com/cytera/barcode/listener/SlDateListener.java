/*
 * Callback that receives a date split into year, month and day strings.
 */
package com.cytera.barcode.listener;

public interface SlDateListener {
    void sure(String year,String month,String day);
}
