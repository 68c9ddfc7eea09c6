package com.cytera.barcode.util.uhf.protocol.resp;

import com.cytera.barcode.util.uhf.protocol.RespAndNotifyHandler;
import com.cytera.barcode.util.uhf.protocol.RespOrNotifyFrame;

/**
 * Response to CmdPollingStop (type 0x01, command 0x28, payload 0x00): polling has stopped.
 */
public class RespPollingStop extends RespOrNotifyFrame {
    public static final int CODE = 0x28;

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
