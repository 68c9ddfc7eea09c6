/*
 * Holds one batch detail line. Every field except SQTYDTL starts non-null: the quantity fields
 * start at "0" and the text fields start empty.
 */
package com.cytera.barcode.Entity;

public class BatchMainCardSubData extends WsData {
    public  String UMMINDTLGUID="";
    public  String  SMATERIALLOT="";
    public  String  NSTOCKQTY="0";
    public  String  SUNIT="";
    public  String  SLOCATION="";
    public  String  IOUTROLL="0";
    public  String  NOUTQTYM="0";// 二维扫码的用料量
    /**
     * Unlike the fields around it, this one has no default and stays null until it is assigned.
     */
    public  String  SQTYDTL;  //这是单据上的数量
    public  String  NOUTQTYYDS="0"; //手动选择的预订数
}
