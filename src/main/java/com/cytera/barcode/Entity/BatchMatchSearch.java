/*
 * Carries a single bill-information string in a WsData subclass.
 */
package com.cytera.barcode.Entity;

public class BatchMatchSearch extends WsData {
    public String SBILLINFO;
}
