/*
 * Records one local scan row with typed source ids, a barcode, a quantity and a pallet number. It
 * builds on the check fields inherited from AppLocalSubScanData.
 */
package com.cytera.barcode.Entity;

public class AppLocalScanData extends AppLocalSubScanData {
    public int id;//自增长索引
    public int iSourceTypeId;
    public int iSourceId;
    public int iSourceBillId;
    public  String sSourceBillNo;
    public String sTypeCode;
    /**
     * Java names are case-sensitive, so this field is separate from the inherited SBARCODE.
     */
    public String sBarcode;//当前扫描条码
    /**
     * This double is a separate field from the inherited string NQTY; setting one does not change
     * the other.
     */
    public double nQty;//条码数量
    public  String nDiff1;
    public  String nDiff2;
    public String sMsg;//信息
    public String sPalletsNo;//托盘号

    public  String  tScanTime;//扫描时间

    @Override
    public String toString() {
        // Lists the source fields, barcode, quantity, diffs, pallet and scan time. It leaves out
        // id and sMsg, and none of the inherited fields, such as NQTY or SBARCODE, appear.
        return "AppLocalScanData{" +
                "iSourceTypeId=" + iSourceTypeId +
                ", iSourceId=" + iSourceId +
                ", iSourceBillId=" + iSourceBillId +
                ", sSourceBillNo='" + sSourceBillNo + '\'' +
                ", sTypeCode='" + sTypeCode + '\'' +
                ", sBarcode='" + sBarcode + '\'' +
                ", nQty=" + nQty +
                ", nDiff1=" + nDiff1 +
                ", nDiff2=" + nDiff2 +
                ", sPalletsNo='" + sPalletsNo + '\'' +
                ", tScanTime='" + tScanTime + '\'' +
                '}';
    }
}
