/*
 * Carries a clear-all result flag and a prompt message, both as strings.
 */
package com.cytera.barcode.Entity;

public class ClearAllData extends WsData {
    public String BCLEARALL;//清除数据结果
    public  String  SMSG;//信息提示
}
