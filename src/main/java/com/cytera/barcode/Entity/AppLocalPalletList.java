/*
 * Keeps one local pallet record for a bill type: the pallet number, the creation and last-scan
 * times as strings, and the count of barcodes that can still be scanned. It implements
 * Serializable, and its accessors put get or set in front of the field name, as in getsPalletsNo.
 */
package com.cytera.barcode.Entity;

import java.io.Serializable;

/**
 * 条码出库托盘列表
 */

public class AppLocalPalletList implements Serializable{
    private String sTypeCode;
    private String sPalletsNo;
    private String tStartDate;//创建时间
    private String tLastScanTime;//最后次扫描时间
    /**
     * Neither constructor sets this field; it stays null until setsCanScanBarcodeQty is called.
     */
    private  String sCanScanBarcodeQty;//可用扫描的条码数

    /**
     * Leaves all five fields null, to be filled through the setters.
     */
    public AppLocalPalletList(){

    }
    /**
     * Sets four fields and leaves sCanScanBarcodeQty null, so the scannable count must be set
     * afterwards.
     */
    public AppLocalPalletList(String sTypeCode,String sPalletsNo,String tStartDate,String tLastScanTime){
        this.sTypeCode=sTypeCode;
        this.sPalletsNo=sPalletsNo;
        this.tStartDate=tStartDate;
        this.tLastScanTime=tLastScanTime;
    }

    public String getsTypeCode() {
        return sTypeCode;
    }

    public void setsTypeCode(String sTypeCode) {
        this.sTypeCode = sTypeCode;
    }

    public String getsPalletsNo() {
        return sPalletsNo;
    }

    public void setsPalletsNo(String sPalletsNo) {
        this.sPalletsNo = sPalletsNo;
    }

    public String gettStartDate() {
        return tStartDate;
    }

    public void settStartDate(String tStartDate) {
        this.tStartDate = tStartDate;
    }

    public String gettLastScanTime() {
        return tLastScanTime;
    }

    public void settLastScanTime(String tLastScanTime) {
        this.tLastScanTime = tLastScanTime;
    }

    public void setsCanScanBarcodeQty(String sCanScanBarcodeQty) {
        this.sCanScanBarcodeQty = sCanScanBarcodeQty;
    }

    public String getsCanScanBarcodeQty() {
        return sCanScanBarcodeQty;
    }
}
