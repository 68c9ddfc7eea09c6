/*
 * Carries a bill number and a message; SMESSAGE hides the WsData field of the same name.
 */
package com.cytera.barcode.Entity;

public class BatchMatchSave extends WsData {
    public String SBILLNO;//单据号
    public String SMESSAGE;//说明
}
