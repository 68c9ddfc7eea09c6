/*
 * Carries a pallet number, a bill type code and a last-show flag, all as strings.
 */
package com.cytera.barcode.Entity;

public class FunctionSevenBoardEntity extends WsData {
    public String SPALLETNO;
    public String STYPECODE;
    public String BLASTSHOW;
}
