/*
 * Plain holder for one stored record of items still to be checked. It has the same four fields as
 * the base-info bean: a Long id, a JSON text payload, the user account and the type code. Values
 * come back through the getters exactly as set.
 */
package com.cytera.barcode.sqlitebean;

/**
 * 要盘点的信息
 */
public class FunctionEightCheckNeedCheckInfoInSQLite {
    /**
     * Stays null after the no-argument constructor until setId runs.
     */
    private Long id;
    /**
     * json 字符串
     */
    private String jsonItem;
    /**
     * 用户账号
     */
    private String userNo;
    /**
     * 类型代码
     */
    private String typeCode;

    public FunctionEightCheckNeedCheckInfoInSQLite(Long id, String jsonItem, String userNo, String typeCode) {
        this.id = id;
        this.jsonItem = jsonItem;
        this.userNo = userNo;
        this.typeCode = typeCode;
    }

    public FunctionEightCheckNeedCheckInfoInSQLite() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJsonItem() {
        return jsonItem;
    }

    public void setJsonItem(String jsonItem) {
        this.jsonItem = jsonItem;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
