package com.cytera.barcode.util.uhf.protocol.resp;

import com.cytera.barcode.util.uhf.protocol.RespAndNotifyHandler;
import com.cytera.barcode.util.uhf.protocol.RespOrNotifyFrame;

/**
 * Response to a module information query (type 0x01, command 0x03; the queries are
 * DeviceParams.CHECK_FIRMWARE_INFO / CHECK_VERSION_INFO / CHECK_MAKER_INFO).
 */
public class RespDeviceInfo extends RespOrNotifyFrame {
    public static final int CODE = 0x03;

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
