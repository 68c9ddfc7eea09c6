/*
 * Carries the text returned after a scan, in a WsData subclass with one string field.
 */
package com.cytera.barcode.Entity;

/**
 * 条码扫描后剩余条数
 */
public class AppLocalScanSMsg extends WsData{
    public  String SMSG;//   剩余多少条码未扫
}
