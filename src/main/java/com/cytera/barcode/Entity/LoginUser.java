/*
 * Holds user numbers, name, department and company name as strings, each of which starts empty.
 */
package com.cytera.barcode.Entity;

public class LoginUser extends WsData {
    public String SUSERNO = "";
    public String SUSERNAME = "";
    public String SERPUSERNO = "";
    public String SDEPTNAME = "";
    public String SCOMPANYNAME = "";
    public String SNEWUSERNO = "";
}
