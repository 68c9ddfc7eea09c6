/*
 * Carries a result message and a bill number that starts empty; SMESSAGE hides the WsData field.
 */
package com.cytera.barcode.Entity;

public class SubmitData extends WsData {
    public String SMESSAGE;//结果
    public String SBILLNO="";//单据号
}
