/*
 * Each RespOrNotifyFrame kind calls its own overload from handleBy, so whoever gets the parsed
 * frames receives them sorted by type without casts.
 */
package com.cytera.barcode.util.uhf.protocol;

import com.cytera.barcode.util.uhf.protocol.resp.RespDeviceInfo;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingSingle;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingStop;

/**
 * Receives each frame RespAndNotifyFactory parses, by kind.
 */
public interface RespAndNotifyHandler {

    void handle(RespPollingSingle respPollingSingle);

    void handle(RespPollingStop respPollingStop);

    void handle(RespDeviceInfo respDeviceInfo);
}
