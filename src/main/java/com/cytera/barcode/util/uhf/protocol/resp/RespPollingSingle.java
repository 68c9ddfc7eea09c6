package com.cytera.barcode.util.uhf.protocol.resp;

import com.cytera.barcode.util.uhf.protocol.RespAndNotifyHandler;
import com.cytera.barcode.util.uhf.protocol.RespOrNotifyFrame;

import java.util.Arrays;

/**
 * Notice of one tag found while polling (type 0x02, command 0x22). Payload: RSSI (1 byte),
 * PC (2 bytes), EPC, CRC (2 bytes); a payload length of 0x11 holds a 12-byte EPC.
 */
public class RespPollingSingle extends RespOrNotifyFrame {
    public static final int CODE = 0x22;

    private final int[] epc;

    public RespPollingSingle(int[] payload) {
        epc = Arrays.copyOfRange(payload, 3, payload.length - 2);
    }

    public int[] getEpc() {
        return epc;
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
