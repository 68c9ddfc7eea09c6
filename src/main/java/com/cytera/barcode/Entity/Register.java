/*
 * Holds registration data: an authorization code, a new serial, a MAC address and welcome text.
 */
package com.cytera.barcode.Entity;

public class Register extends WsData {
    public String SSERIALNO;//授权码
    public String SNEWSERIALNO;
    public String SMACADDR;//MAC地址
    public String SWELCOMEWORD;//信息提示
}
