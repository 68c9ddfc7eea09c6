package com.cytera.barcode.util.uhf.protocol;

/**
 * A frame from the UHF module: a response (type 0x01) to a command or a notice (type 0x02) it
 * sends by itself while polling. Each kind hands itself to the matching handle method.
 */
public abstract class RespOrNotifyFrame {

    public abstract void handleBy(RespAndNotifyHandler handler);
}
