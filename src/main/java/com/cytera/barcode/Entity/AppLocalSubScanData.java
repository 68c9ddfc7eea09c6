/*
 * Holds a pre-scan check reply as strings: a message, a quantity, two descriptions, the old and
 * new barcode, and an add-to-list flag.
 */
package com.cytera.barcode.Entity;

/**
 * 扫码前验证表
 */

public class AppLocalSubScanData extends WsData {
     public  String SMSG;//返回信息
     public String NQTY;//数量
    public String SDIFF1="";//说明
    public String SDIFF2="";//说明2
    public String SBARCODE="";//条码
    public String SNEWBARCODE="";//新条码
    public String BADDTOLIST;//是否可以添加到条码扫描里面

    @Override
    public String toString() {
        // Joins six fields with "==" in a fixed order; SNEWBARCODE is left out.
        return NQTY+"=="+SMSG+"=="+BADDTOLIST+"=="+SDIFF1+"=="+SDIFF2+"=="+SBARCODE;
    }
}
