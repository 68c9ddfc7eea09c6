/*
 * Carries a pallet-delete reply: a message and a string flag for deleting the pallet number.
 */
package com.cytera.barcode.Entity;

public class DeletePallet extends WsData {
    public String SMSG;
    public String BDELETEPALLETNO;
}
