package com.cytera.barcode.util.uhf.protocol.cmd;

import com.cytera.barcode.util.uhf.protocol.Command;

/**
 * 停止多次轮询盘存 (command 0x28, no payload): BB 00 28 00 00 28 7E, the same bytes as
 * DeviceParams.CMDS_QUERY_MULTI_TIME_STOP. Answered by a RespPollingStop.
 */
public class CmdPollingStop extends Command {

    public CmdPollingStop() {
        super(0x28);
    }
}
