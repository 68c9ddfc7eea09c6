/*
 * Plain data holder: the five-argument constructor sets every field except choose, and each field
 * has a getter and a setter.
 */
package com.cytera.barcode.sqlitebean;

import java.util.Date;

/**
 * A submitted bill saved for printing later.
 */
public class PrintInSQLite {
    /**
     * Boxed so it can be null when no key is set.
     */
    private Long id;
    /**
     * Type code of the bill
     */
    private String typeCode;
    /**
     * Bill number
     */
    private String billNo;
    /**
     * User account
     */
    private String userNo;
    /**
     * The Date passed in is stored and returned as the same object, so changing it afterwards also
     * changes this entity.
     */
    private Date createTime;
    /**
     * Selected in the print list; not stored in the table.
     */
    private boolean choose;

    /**
     * choose is not a parameter, so it starts false.
     */
    public PrintInSQLite(Long id, String typeCode, String billNo, String userNo, Date createTime) {
        this.id = id;
        this.typeCode = typeCode;
        this.billNo = billNo;
        this.userNo = userNo;
        this.createTime = createTime;
    }

    /**
     * Leaves every reference null and choose false.
     */
    public PrintInSQLite() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
