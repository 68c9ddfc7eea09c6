package com.cytera.barcode.util.uhf.protocol;

import com.cytera.barcode.util.uhf.protocol.resp.RespDeviceInfo;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingSingle;
import com.cytera.barcode.util.uhf.protocol.resp.RespPollingStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts the bytes the UHF module sends into frames (HEAD 0xBB, type, command code, payload length
 * (2 bytes), payload, checksum, END 0x7E; see Command). One delivery may hold several frames or
 * part of one: the unfinished rest is kept for the next receive. Bytes before a HEAD, a HEAD
 * whose frame has a wrong END or checksum, and an unfinished frame with a whole one after it are
 * skipped. Frames of a kind no handler takes (error responses 0xFF, other commands' responses)
 * are dropped.
 */
public class RespAndNotifyFactory {
    private int[] pending = new int[0];

    public List<RespOrNotifyFrame> receive(byte[] data) {
        int[] buffer = Arrays.copyOf(pending, pending.length + data.length);
        for (int i = 0; i < data.length; i++) {
            buffer[pending.length + i] = data[i] & 0xFF;
        }
        List<RespOrNotifyFrame> frames = new ArrayList<>();
        int start = 0;
        while (start < buffer.length) {
            int end = frameEnd(buffer, start);
            if (end == 0 && !wholeFrameAfter(buffer, start)) {
                break;
            }
            if (end <= 0) {
                start++;
                continue;
            }
            RespOrNotifyFrame parsed = parse(buffer[start + 1], buffer[start + 2],
                    Arrays.copyOfRange(buffer, start + 5, end - 2));
            if (parsed != null) {
                frames.add(parsed);
            }
            start = end;
        }
        pending = Arrays.copyOfRange(buffer, start, buffer.length);
        return frames;
    }

    /**
     * End (exclusive) of the well-formed frame at start; 0 when the bytes there may still become
     * one as more arrive; -1 when they are not one.
     */
    private static int frameEnd(int[] buffer, int start) {
        if (buffer[start] != Command.HEAD) {
            return -1;
        }
        if (buffer.length - start < 7) {
            return 0;
        }
        int end = start + ((buffer[start + 3] << 8) | buffer[start + 4]) + 7;
        if (end > buffer.length) {
            return 0;
        }
        int[] frame = Arrays.copyOfRange(buffer, start, end);
        if (frame[frame.length - 1] != Command.END
                || frame[frame.length - 2] != Command.checkSum(frame)) {
            return -1;
        }
        return end;
    }

    /**
     * Whether a whole frame follows start: then the unfinished one at start was noise (a stray
     * 0xBB) and is skipped instead of waited for.
     */
    private static boolean wholeFrameAfter(int[] buffer, int start) {
        for (int i = start + 1; i < buffer.length; i++) {
            if (frameEnd(buffer, i) > 0) {
                return true;
            }
        }
        return false;
    }

    private RespOrNotifyFrame parse(int type, int code, int[] payload) {
        if (type == Command.TYPE_NOTICE && code == RespPollingSingle.CODE && payload.length >= 5) {
            return new RespPollingSingle(payload);
        }
        if (type == Command.TYPE_RESPONSE && code == RespPollingStop.CODE) {
            return new RespPollingStop();
        }
        if (type == Command.TYPE_RESPONSE && code == RespDeviceInfo.CODE) {
            return new RespDeviceInfo();
        }
        return null;
    }
}
