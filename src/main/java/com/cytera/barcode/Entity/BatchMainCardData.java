package com.cytera.barcode.Entity;

/**
 * 批凭条码操作：扫描主卡条码结果视图
 */
public class BatchMainCardData extends WsData {
    public String SCARDNO;//卡号
    /**
     * The quantity is text, so parse it before doing arithmetic.
     */
    public String NCARDQTY;//卡上总量
    public String SCARDUNIT;//单位
    public String SCARDINFO;//批次信息
}
