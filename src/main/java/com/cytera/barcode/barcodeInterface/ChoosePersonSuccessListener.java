/*
 * Single-method callback whose success receives a userNo string.
 */
package com.cytera.barcode.barcodeInterface;

public interface ChoosePersonSuccessListener {
    void success(String userNo);
}
