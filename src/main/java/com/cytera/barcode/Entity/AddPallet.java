/*
 * Carries a pallet reply: a message, whether a new pallet number is allowed, the pallet numbers
 * and the required scan count.
 */
package com.cytera.barcode.Entity;

public class AddPallet extends WsData {
    public String SMSG;
    public String BALLOWNEWPALLETNO;//是否允许新建托盘号 true允许新建，false否
    public String SPALLETNO="";//托盘号
    public String SNEWPALLETNO="";//允许新建的托盘号
    public String NREQUIREROLLS;//托盘需要装载的扫码条数

}
