/*
 * Tests the UHF reader frame code in both directions. Command objects must encode to the exact
 * bytes of known frames, where the checksum is the low byte of the sum from the type byte to the
 * last payload byte. RespAndNotifyFactory.receive must cut frames out of a raw byte stream and
 * keep a partial frame until later bytes finish it. handled() turns the returned frames into
 * objects through the handleBy visitor, so only frames that reach a handle method are counted.
 */
package com.cytera.barcode.util.uhf.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytera.barcode.util.RFID.DeviceParams;
import com.cytera.barcode.util.uhf.protocol.cmd.CmdPollingMulti;
import com.cytera.barcode.util.uhf.protocol.cmd.CmdPollingStop;
import com.cytera.barcode.util.uhf.protocol.resp.RespDeviceInfo;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingSingle;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingStop;
import com.cytera.barcode.util.uhf.protocol.utils.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** UHF reader frames: HEAD 0xBB, type, command, length (2), payload, checksum, END 0x7E. */
@RunWith(RobolectricTestRunner.class)
public class UhfProtocolTest {
    /** Notice of tag E2 00 12 34 (RSSI C8, PC 3000, CRC ABCD); checksum C5. */
    private static final int[] NOTICE = {0xBB, 0x02, 0x22, 0x00, 0x09, 0xC8, 0x30, 0x00, 0xE2, 0x00, 0x12, 0x34, 0xAB, 0xCD, 0xC5, 0x7E};
    /**
     * Error response 0xFF carrying code 0x15; 0x01 + 0xFF + 0x00 + 0x01 + 0x15 = 0x116, so the
     * checksum is 0x16.
     */
    private static final int[] NO_TAG = {0xBB, 0x01, 0xFF, 0x00, 0x01, 0x15, 0x16, 0x7E};
    /**
     * Stop-polling response with payload 0x00; 0x01 + 0x28 + 0x00 + 0x01 + 0x00 = 0x2A.
     */
    private static final int[] STOPPED = {0xBB, 0x01, 0x28, 0x00, 0x01, 0x00, 0x2A, 0x7E};

    @Test
    public void commandFramesCarryTheLowByteOfTheSumAsChecksum() {
        // 10000 rounds is 0x2710, so the payload is 0x22 0x27 0x10.
        assertArrayEquals(DeviceParams.CMDS_QUERY_MULTI_TIME_START, new CmdPollingMulti(10000).toBytes());
        assertArrayEquals(DeviceParams.CMDS_QUERY_MULTI_TIME_STOP, new CmdPollingStop().toBytes());
        // 0x27 + 0x03 + 0x22 + 0xFF + 0xFF = 0x24A
        assertArrayEquals(bytes(0xBB, 0x00, 0x27, 0x00, 0x03, 0x22, 0xFF, 0xFF, 0x4A, 0x7E), new CmdPollingMulti(0xFFFF).toBytes());
        // set channel 1: 0xAB + 0x01 + 0x01 = 0xAD
        assertArrayEquals(bytes(0xBB, 0x00, 0xAB, 0x00, 0x01, 0x01, 0xAD, 0x7E), DeviceParams.CMDS_SET_CHANNEL);
    }

    @Test
    public void framesAreCutFromTheStreamAndBadOrUnknownOnesSkipped() {
        RespAndNotifyFactory factory = new RespAndNotifyFactory();
        int[] corrupt = NOTICE.clone();
        // Index 14 is NOTICE's checksum, so changing C5 to C6 makes the frame fail its check.
        corrupt[14] = 0xC6;
        // noise, a stray head, a corrupt notice, a good one, an error response and half a stop response
        List<Object> frames = handled(factory.receive(concat(new int[]{0x55, 0xBB}, corrupt, NOTICE, NO_TAG, new int[]{0xBB, 0x01, 0x28})));
        // Only the intact notice comes out. The noise byte, the stray head and the corrupt notice
        // are skipped, the error response reaches no handler, and the partial stop frame is still
        // waiting.
        assertEquals(1, frames.size());
        assertEquals("E2001234", ConvertUtils.integerToString(((RespPollingSingle) frames.get(0)).getEpc()));
        // the rest of the stop response arrives in the next delivery
        frames = handled(factory.receive(bytes(0x00, 0x01, 0x00, 0x2A, 0x7E)));
        // These five bytes finish the stop frame started in the previous call, which shows the
        // factory keeps unfinished bytes between receive calls.
        assertEquals(1, frames.size());
        assertTrue(frames.get(0) instanceof RespPollingStop);
    }

    /**
     * Collects each frame that handleBy sends to one of the three handle methods. Frames that
     * reach none of them add nothing, so the list size counts handled frames only.
     */
    private static List<Object> handled(List<RespOrNotifyFrame> frames) {
        final List<Object> out = new ArrayList<>();
        for (RespOrNotifyFrame frame : frames) {
            frame.handleBy(new RespAndNotifyHandler() {
                @Override
                public void handle(RespPollingSingle respPollingSingle) {
                    out.add(respPollingSingle);
                }

                @Override
                public void handle(RespPollingStop respPollingStop) {
                    out.add(respPollingStop);
                }

                @Override
                public void handle(RespDeviceInfo respDeviceInfo) {
                    out.add(respDeviceInfo);
                }
            });
        }
        return out;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so values 0x00–0xFF go in as
     * single bytes.
     */
    private static byte[] concat(int[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] part : parts) {
            for (int b : part) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * The cast keeps the low byte, so 0xBB is stored as the signed byte -69.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
