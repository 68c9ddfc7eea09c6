package com.cytera.barcode.Entity;

/**
 * 自定义字段
 */
public class CaptionName extends WsData {
    public String STYPECODE;//单据类型
    /**
     * Pairs a caption code with its caption name for one bill type.
     */
    public String CAPTIONCODE;//标题Code
    public String CAPTIONNAME;//标题名字
}
