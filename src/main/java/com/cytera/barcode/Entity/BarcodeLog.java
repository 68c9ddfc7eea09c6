/*
 * Records one scanned barcode with its bill type code and a time string; it implements
 * Serializable.
 */
package com.cytera.barcode.Entity;

import java.io.Serializable;

public class BarcodeLog implements Serializable {
    public String typeCode;//单据类型编号
    public String barcode;//条码
    public String time;
}
