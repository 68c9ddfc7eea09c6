/*
 * Drives a reader through the NorteVel SDK singleton. Each method sends one frame from
 * DeviceParams with execute, takes whatever read returns and runs it through handlerResponse.
 * queryOneTimeStart splits a buffer of back-to-back frames into per-tag EPC arrays, and
 * queryMultiTimeStop parses only the trailing 8 bytes of its reply. setOutputPower writes the
 * power into the shared static CMDS_SET_TX_POWER array before sending it.
 */
package com.cytera.barcode.util.RFID;

import com.nortevel.sdk.NorteVel;

import java.util.ArrayList;
import java.util.List;

public class RFIDManager4_4 {
    /**
     * Set once from NorteVel.getInstance(); each method returns early when it is null, and
     * releaseManager closes it without clearing the field.
     */
    private NorteVel mNorteVel;

    public RFIDManager4_4() {
        mNorteVel = NorteVel.getInstance();
    }

    public void releaseManager() {
        if (mNorteVel != null) mNorteVel.close();
    }

    public void queryMultiTimeStop() {
        byte[] cmd = DeviceParams.CMDS_QUERY_MULTI_TIME_STOP;
        if (mNorteVel == null) return;
        mNorteVel.execute(cmd);
        byte[] data = mNorteVel.read();
        if (data != null) {
            String result = com.daltavel.common.CommonUtils.Bytes2HexString(data, data.length);
            byte[] dataStop = new byte[8];
            byte[] stopresult = null;
            // A reply longer than 8 bytes (the length of RETURN_QUERY_MULTI_TIME_ANSWER) is cut to
            // its last 8 bytes, so any frames buffered ahead of it are discarded unparsed.
            if (data.length > 8) {
                System.arraycopy(data, data.length - 8, dataStop, 0, dataStop.length);
                stopresult = mNorteVel.handlerResponse(dataStop);
            } else {
                stopresult = mNorteVel.handlerResponse(data);
            }

            if (stopresult != null) {
                String tag = com.daltavel.common.CommonUtils.Bytes2HexString(stopresult, stopresult.length);
            }
        }

    }

    public List<byte[]> queryOneTimeStart() {
        if (mNorteVel == null) {
            return new ArrayList<>();
        }
        byte[] cmd = DeviceParams.CMDS_QUERY_ONE_TIME;
        mNorteVel.execute(cmd);
        byte[] data = mNorteVel.read();
        List<byte[]> result = new ArrayList<>();
        if (data != null) {
            int datalen = data.length;
            // Buffers of 15 bytes or fewer, e.g. the 8-byte 0xFF error answer, are treated as
            // holding no tag: they are only passed to handlerResponse, and an empty list is
            // returned.
            if (datalen <= 15) {
                mNorteVel.handlerResponse(data);
                return result;
            }
            int startposition = 0;
            int tagsCount = 0;
            int frameLen = 0;
            while (datalen > 5) {
                // Reads only the low byte of the two-byte parameter count at indexes 3–4. For
                // example, a count of 0x11 (17) gives a 24-byte frame, and the next frame starts
                // 24 bytes later.
                tagsCount = data[startposition + 4] & 0xff;
                frameLen = tagsCount + 7;    //  7 :包头 1字节 ＋ 包头主站地址1字节 +  包头主站地址1字节 ＋  包长 2字节 ＋ 包头从站地址 1字节 + 链路指令 1字节 ＋ 校验和 1字节结束符 1字节
                // A frame that runs past the end of the buffer stops parsing, and tags already
                // collected are still returned.
                if (frameLen > datalen) break;
                byte[] queryOneTime = new byte[frameLen];
                System.arraycopy(data, startposition, queryOneTime, 0, frameLen);
                byte[] epcbuf = mNorteVel.handlerResponse(queryOneTime);    // handlerResponse解析每一帧，去除包头ＢＢ and checkSum and end 7E

                // The code skips 4 bytes at the start of the parsed payload and drops 1 at the
                // end. So a count of 17 yields a 12-byte EPC taken from epcbuf[4..15], and counts
                // of 5 or less add nothing.
                if (epcbuf != null && tagsCount > 5) {
                    byte[] epcbuf2 = new byte[tagsCount - 5]; ////  5 :标签总数 2字节 ＋ RSSI ＋ PC 2字节
                    System.arraycopy(epcbuf, 4, epcbuf2, 0, epcbuf2.length);
                    result.add(epcbuf2);
                }
                startposition += frameLen;
                datalen -= frameLen;
                tagsCount = 0;
                frameLen = 0;
            }
        }
        return result;
    }

    public boolean setOutputPower(int power) {
        if (mNorteVel == null) {
            return false;
        }
        byte[] cmd = DeviceParams.CMDS_SET_TX_POWER;
        // Power is stored big-endian at indexes 5 and 6, e.g. 2000 becomes 0x07 0xD0, and bits
        // above 16 are lost; because the static array is written, the change is seen by every
        // later user.
        cmd[cmd.length - 3] = (byte) (power & 0xff);
        cmd[cmd.length - 4] = (byte) ((power >> 8) & 0xff);

        // The checksum has to be recomputed after the patch, or the frame would keep the checksum
        // for the old power.
        cmd[cmd.length - 2] = mNorteVel.checkSum(cmd);
        mNorteVel.execute(cmd);
        byte[] data = mNorteVel.read();
        if (data != null) {
            byte[] ret = mNorteVel.handlerResponse(data);
            // Success requires the parsed reply's first byte to be the set-power code 0xB6; a null
            // read or a null parse result gives false.
            if (!(ret == null) && ret[0] == DeviceParams.CMD_SET_TX_POWER_TAG) return true;
        }
        return false;
    }
}
