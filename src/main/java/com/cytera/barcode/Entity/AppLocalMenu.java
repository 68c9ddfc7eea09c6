/*
 * Describes one menu entry as WsData strings: its type name and code, an icon index, and flag
 * fields that switch scanning, upload and warning behaviour.
 */
package com.cytera.barcode.Entity;

public class AppLocalMenu extends WsData {
    public String IIMAGEINDEX;
    public String  STYPENAME;
    public String  STYPECODE;
    public String SREMARK;//菜单说明
    public  String  SBARCODEVALIDLENGTH;//扫码长度范围
    public String BCHECKBARCODE;//是否验证扫入条码
    public String BSCANBARCODEUSECAMERA;//是否调用摄像头扫码
    public String IMODE;//模式
    public String BCOUNTBARCODEMODE;//显示条数
    public String BNEEDOPERATORBEFOREUPLOAD;//是否强制先输入盘点人员再允许上传盘点数据
    public String BQUERYQTYBYBARCODE;//是否根据单据和条码获取盘点条码数量
    public String BSHOWCLEARDIALOGAFTERUPLOADOK;//是否上传后显示清除数据的提示
    public String BSHOWBARCODEWARNING;//上传前是否检查条码是否为空

    /**
     * SPALLETCAPTION and SMENUFOLDER start as empty strings. All the other fields stay null until
     * they are assigned.
     */
    public String SPALLETCAPTION="";//托盘标题
    public String  SMENUFOLDER="";//菜单分组路径


}
