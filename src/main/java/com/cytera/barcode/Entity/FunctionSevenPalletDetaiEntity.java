/*
 * Holds one bill detail line: bill numbers, product, planned quantity, two descriptions and a type
 * code.
 */
package com.cytera.barcode.Entity;

public class FunctionSevenPalletDetaiEntity extends WsData {
    public  String SBILLNO;
    public String SBILLNON;
    public String SPRODUCTNO;
    public  String  NPLANQTY;
    public String SDIFF1;
    public String SDIFF2;
    public String sTypeCode;


}
