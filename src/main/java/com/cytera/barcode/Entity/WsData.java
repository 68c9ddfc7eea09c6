/*
 * Base holder for replies: a status, a message and a list of WsEntity children. The list starts
 * empty, so it is never null unless it is reassigned, and it can hold any subclass.
 */
package com.cytera.barcode.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WsData extends WsEntity implements Serializable{
    public String SSTATUS;//状态 事项返回值有关
    public String SMESSAGE;//事项返回信息有关
    public List<WsEntity> LISTWSDATA = new ArrayList<>();

    @Override
    public String toString() {
        // The list prints through its own toString, which calls each element's toString, so nested
        // WsData children print their fields in full.
        return "WsData{" +
                "SSTATUS='" + SSTATUS + '\'' +
                ", SMESSAGE='" + SMESSAGE + '\'' +
                ", LISTWSDATA=" + LISTWSDATA.toString() +
                '}';
    }
}
