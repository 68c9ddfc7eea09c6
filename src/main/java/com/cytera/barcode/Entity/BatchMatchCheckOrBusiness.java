/*
 * Carries one message string; its SMESSAGE hides the inherited WsData.SMESSAGE, so the two fields
 * hold separate values.
 */
package com.cytera.barcode.Entity;

public class BatchMatchCheckOrBusiness  extends WsData {

    public String SMESSAGE;//返回信息
}
