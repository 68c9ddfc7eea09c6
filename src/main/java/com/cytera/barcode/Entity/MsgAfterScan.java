/*
 * Carries a prompt text returned after a scan and its type code, both as strings.
 */
package com.cytera.barcode.Entity;

/**
 * 扫码后返回的提示信息
 */
public class MsgAfterScan extends WsData {
    public String SCONTENTS;
    public String ITYPE;
}
