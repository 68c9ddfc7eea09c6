package com.cytera.barcode.Entity;

/**
 * 扫码接口获取到的内容
 */
public class FunctionFourBarcode extends WsData {
    public String SBARCODE = "";//条码
    public String NQTY = "0";//数量
    public String SDIFF1 = "";//物料描述
    public String SDIFF2 = "";//规格
    public String SDIFF3 = "";//单位
    public String SDIFF4 = "";//品牌
    /**
     * Unlike the text fields above, this flag has no default and starts null.
     */
    public String BCHECKED;//是否计入数量
    public boolean isSelected = false;//该条是否被选择
    public  boolean bOtherBarcode = false;//是否为其他条码
    public String scanTime;//条码扫描时间
    public String palletNo;//条码盘号
}
