/*
 * Describes an error with its text, a numeric code and a show flag; the defaults are empty text,
 * code 0 and shown.
 */
package com.cytera.barcode.Entity;

import java.io.Serializable;

public class HsError implements Serializable {
    public String error = "";
    public int errorCode;
    public boolean isShow = true;
}
