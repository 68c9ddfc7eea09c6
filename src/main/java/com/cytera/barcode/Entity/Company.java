/*
 * Holds one company's id and name, both as strings.
 */
package com.cytera.barcode.Entity;

public class Company extends WsData {
    public String ICOMPANYID;//公司id
    public String SCOMPANYNAME;//公司名字
}
