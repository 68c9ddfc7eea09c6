/*
 * Callback with two steps: setEdit takes an EditText, sure takes a text string.
 */
package com.cytera.barcode.barcodeInterface;

import android.widget.EditText;

public interface PopInputTextListener {
    void setEdit(EditText editText);

    void sure(String text);
}
