/*
 * Holds one downloaded bill line as WsData strings: source ids, bill numbers, type code, barcode,
 * pallet, quantity and check state.
 */
package com.cytera.barcode.Entity;

public class AppLocalDownData extends WsData {
    public String SBILLNON;
    public String SBILLNO;
    public String ISOURCETYPEID;
    public String ISOURCEID;
    public String ISOURCEBILLID;
    public String SSOURCEBILLNO;
    public String STYPECODE;
    public String SBARCODE;
    public String SPALLETSNO;
    public String NQTY;
    public String ICHECKEDCOUNT;
    public String BCHECKED;//状态

    @Override
    public String toString() {
        // Joins the source ids, bill numbers, barcode, pallet and quantity with two spaces each.
        // SBILLNON, STYPECODE, ICHECKEDCOUNT and BCHECKED are left out, and a null field prints as
        // "null".
        return ISOURCETYPEID + "  " + ISOURCEID + "  " + ISOURCEBILLID + "  " + SSOURCEBILLNO + "  " + SBILLNO + "  " + SBARCODE + "  " + SPALLETSNO + "  "
                + NQTY;
    }
}
