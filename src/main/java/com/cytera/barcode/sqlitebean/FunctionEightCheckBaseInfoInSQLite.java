/*
 * Plain holder for one stored stock-check base record: a Long id, a JSON text payload, the user
 * account and the check type code. Values go in through the four-argument constructor or the
 * setters and come back unchanged through the getters. Nothing is parsed or checked.
 */
package com.cytera.barcode.sqlitebean;

/**
 * 盘点基础信息
 */
public class FunctionEightCheckBaseInfoInSQLite {
    /**
     * A Long, not a long, so a record built with the empty constructor has a null id until setId
     * is called.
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
     * 盘点的类型代码
     */
    private String typeCode;

    public FunctionEightCheckBaseInfoInSQLite(Long id, String jsonItem, String userNo, String typeCode) {
        this.id = id;
        this.jsonItem = jsonItem;
        this.userNo = userNo;
        this.typeCode = typeCode;
    }

    public FunctionEightCheckBaseInfoInSQLite() {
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
