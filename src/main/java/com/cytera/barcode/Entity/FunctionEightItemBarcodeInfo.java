/*
 * Holds one scanned barcode with its user, bill type and company, plus an ordered list of title
 * and content fields. The strings start empty and the list starts empty, so a getter returns null
 * only after its setter has been given null.
 */
package com.cytera.barcode.Entity;

import java.util.ArrayList;
import java.util.List;

public class FunctionEightItemBarcodeInfo {

    private String sBarcode= "";//扫码
    private String sUserNo = "";//人员
    private String sTypeCode= "";//单据类型编号
    private String sCompany= "";//公司

    /**
     * getList returns this list itself, not a copy, and setList stores the caller's reference, so
     * changes made on either side are shared.
     */
    private List<FunctionEightItemInfo> list = new ArrayList<>();

    public String getsBarcode() {
        return sBarcode;
    }

    public void setsBarcode(String sBarcode) {
        this.sBarcode = sBarcode;
    }

    public String getsUserNo() {
        return sUserNo;
    }

    public void setsUserNo(String sUserNo) {
        this.sUserNo = sUserNo;
    }

    public String getsTypeCode() {
        return sTypeCode;
    }

    public void setsTypeCode(String sTypeCode) {
        this.sTypeCode = sTypeCode;
    }

    public String getsCompany() {
        return sCompany;
    }

    public void setsCompany(String sCompany) {
        this.sCompany = sCompany;
    }

    public List<FunctionEightItemInfo> getList() {
        return list;
    }

    public void setList(List<FunctionEightItemInfo> list) {
        this.list = list;
    }
}
