package com.cytera.barcode.util.uhf.protocol.cmd;

import com.cytera.barcode.util.uhf.protocol.Command;

/**
 * 开始多次轮询盘存 (command 0x27): payload is the reserved byte 0x22, then the number of polling
 * rounds, high byte first. 10000 gives BB 00 27 00 03 22 27 10 83 7E, the same bytes as
 * DeviceParams.CMDS_QUERY_MULTI_TIME_START. Each tag found comes back as a RespPollingSingle notice.
 */
public class CmdPollingMulti extends Command {

    public CmdPollingMulti(int count) {
        super(0x27, 0x22, (count >> 8) & 0xFF, count & 0xFF);
    }
}
