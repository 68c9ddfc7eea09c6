/*
 * Carries a pre-scan validity flag, a message, a quantity and two descriptions; its SMESSAGE hides
 * the WsData field.
 */
package com.cytera.barcode.Entity;

/**
 * 扫码前验证表
 */

public class InputCheck extends WsData {
     public  String  BVALID;
     public  String SMESSAGE;
    public String NQTY;
    public String SDIFF1;
    public String SDIFF2;

}
