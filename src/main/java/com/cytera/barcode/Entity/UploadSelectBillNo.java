/*
 * Pairs a bill number with a display bill number, both as strings.
 */
package com.cytera.barcode.Entity;

public class UploadSelectBillNo extends WsData {
    public String SBILLNO;
    public String SSHOWBILLNO;
}
