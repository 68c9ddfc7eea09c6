/*
 * Holds one bill number and type code, with a choose flag that starts false.
 */
package com.cytera.barcode.Entity;

public class PrintBillSearchOnline extends WsData {
    public  String SBILLNO="";
    public  String STYPECODE="";
    public  boolean choose=false;
}
