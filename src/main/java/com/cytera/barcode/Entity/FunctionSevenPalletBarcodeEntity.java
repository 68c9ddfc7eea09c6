/*
 * Holds one barcode row of a bill as strings: bill numbers, product, barcode, two descriptions,
 * quantity and type code.
 */
package com.cytera.barcode.Entity;

public class FunctionSevenPalletBarcodeEntity extends WsData {
    public  String  SBILLNO;
    public  String  SBILLNON;
    public  String  SPRODUCTNO;
    public String SBARCODE;
    public String SDIFF1;
    public String SDIFF2;
    public String NQTY;
    public String sTypeCode;
}
