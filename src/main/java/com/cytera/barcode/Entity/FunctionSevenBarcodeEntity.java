/*
 * Holds one barcode row as strings: quantity, descriptions, product, pallet, board, a check flag,
 * scan time and status.
 */
package com.cytera.barcode.Entity;

public class FunctionSevenBarcodeEntity extends WsData {

    public   String  SBARCODE;
    public   String   NQTY;
    /**
     * Only SDIFF1 and SDIFF2 start empty; the other fields stay null until they are assigned.
     */
    public   String    SDIFF1="";
    public   String    SDIFF2="";
    public  String STYPECODE;
    public  String  SBARCODEN;
    public  String SPRODUCTNO;
    public  String SPALLETNO;
    public  String SBOARD;
    public String bChecked;//checkbox
    public String tScanTime;//扫描时间
    public String STATUS;//状态 0等待扫码 1扫码成功 2扫码失败
}
