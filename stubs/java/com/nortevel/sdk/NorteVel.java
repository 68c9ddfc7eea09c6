/*
 * Stand-in for the NorteVel serial UHF reader SDK (com.nortevel.sdk), which no registry serves: one
 * reader module held in memory, with the EPCs of the tags in its field in {@link #tags}.
 *
 * Frames, both ways: HEAD 0xBB, type (0x00 command, 0x01 response, 0x02 notice), command code,
 * payload length (2 bytes, high byte first), payload, checksum (low byte of the sum from the type
 * byte to the last payload byte), END 0x7E. execute() hands the module a command frame and read()
 * returns what it answered since the last read (null when nothing):
 * - 0x22 single polling: one notice 0x02 0x22 per tag (payload: RSSI, PC, EPC, CRC-16 of PC+EPC),
 *   or the error response 0x01 0xFF with code 0x15 (no tag) when the field is empty.
 * - 0x28 stop polling and 0xB6 set output power: response with the same code and payload 0x00.
 * Other commands, and frames that fail the check of handlerResponse, get no answer.
 */
package com.nortevel.sdk;

import com.example.serialportuhf.UhfService;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NorteVel {
    private static final int HEAD = 0xBB;
    private static final int END = 0x7E;

    private static NorteVel instance;

    /** EPCs of the tags in the reader's field. */
    public final List<byte[]> tags = new CopyOnWriteArrayList<>();

    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();

    public static synchronized NorteVel getInstance() {
        if (instance == null) {
            instance = new NorteVel();
        }
        return instance;
    }

    public synchronized void execute(byte[] cmd) {
        if (handlerResponse(cmd) == null || cmd[1] != 0x00) {
            return;
        }
        switch (cmd[2] & 0xFF) {
            case 0x22:
                for (byte[] epc : tags) {
                    // the same air protocol as the reader service's stand-in
                    answer(0x02, 0x22, UhfService.tagPayload(epc));
                }
                if (tags.isEmpty()) {
                    answer(0x01, 0xFF, new byte[]{0x15});
                }
                break;
            case 0x28:
            case 0xB6:
                answer(0x01, cmd[2] & 0xFF, new byte[]{0x00});
                break;
            default:
                break;
        }
    }

    public synchronized byte[] read() {
        if (answer.size() == 0) {
            return null;
        }
        byte[] data = answer.toByteArray();
        answer.reset();
        return data;
    }

    /**
     * One whole frame without its framing: the command code followed by the payload (HEAD, type,
     * length, checksum and END dropped), or null when it is not a well-formed frame.
     */
    public byte[] handlerResponse(byte[] frame) {
        int length = frame.length;
        if (length < 7 || (frame[0] & 0xFF) != HEAD || frame[length - 1] != END
                || (((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF)) != length - 7
                || frame[length - 2] != checkSum(frame)) {
            return null;
        }
        byte[] result = new byte[length - 6];
        result[0] = frame[2];
        System.arraycopy(frame, 5, result, 1, length - 7);
        return result;
    }

    /** Low byte of the sum of a whole frame's bytes from the type byte to the last payload byte. */
    public byte checkSum(byte[] cmd) {
        int sum = 0;
        for (int i = 1; i < cmd.length - 2; i++) {
            sum += cmd[i] & 0xFF;
        }
        return (byte) sum;
    }

    /** Closes the module: answers not read are dropped, and getInstance opens it again. */
    public void close() {
        synchronized (NorteVel.class) {
            if (instance == this) {
                instance = null;
            }
        }
        synchronized (this) {
            answer.reset();
        }
    }

    private void answer(int type, int code, byte[] payload) {
        byte[] frame = UhfService.frame(type, code, payload);
        answer.write(frame, 0, frame.length);
    }
}
