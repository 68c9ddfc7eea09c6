/*
 * Holds one bill with a description, a download flag that starts false, and two string flags.
 */
package com.cytera.barcode.Entity;

public class FunctionSevenPalletEntity extends WsData {
    public  String  SBILLNO;
    public  String  SDIFF1;
    public  boolean isDownload =false; //是否已下载
    public  String  BNEEDDOWNLOADBARCODE; // 需要下载
    public  String  BCHECK;
}
