/*
 * Holds one bill entry as strings: the bill number, the source bill number and a count.
 */
package com.cytera.barcode.Entity;

public class DownBillNoList extends WsData {
    public  String SBILLNO;
    public  String SSOURCEBILLNO;
    public  String ICOUNT;
}
