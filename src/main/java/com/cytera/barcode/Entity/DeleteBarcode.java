/*
 * Carries a barcode-delete reply: a prompt message and a string flag for removal from the list.
 */
package com.cytera.barcode.Entity;

public class DeleteBarcode extends WsData {
    public  String SMSG;//信息提示
    public  String BDELETEFROMLIST;//是否删除
}
