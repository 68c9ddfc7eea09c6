/*
 * Holds one chat message: id, local file keys, text, recipient, send time and remote file name.
 * Its SMESSAGE hides the WsData field.
 */
package com.cytera.barcode.Entity;

public class HsMessage extends WsData {
    public String IID;
    public String SKEY;//图片、文件的本地地址
    public String SKEY2;
    public String SMESSAGE;
    public String STYPE;//发送给谁
    public String TSENTTIME;//消息发送时间
    public String ISENDKEY;//图片、文件那边的文件名
}
