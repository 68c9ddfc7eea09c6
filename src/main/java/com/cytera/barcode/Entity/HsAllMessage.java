package com.cytera.barcode.Entity;

public class HsAllMessage extends HsMessage {
    public String APPROVAL;//审核人id
    public String APPUSERNO;//审核者
    public String GROUPID;//群组id
    /**
     * The type codes arrive as text, so compare them as strings.
     */
    public String CHATTYPE;//聊天类型 0发消息 1发图片 2发文件 3通知审核或审批
    public String ATTENDANCE;
    public String CHECKED;
}
