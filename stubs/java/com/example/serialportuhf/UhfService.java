/*
 * Stand-in for the device's UHF reader service app (com.example.serialportuhf, bound with action
 * "com.example.serialportuhf.aidl.IUhfService"), which is not to be had: a reader module held in
 * memory, with the EPCs of the tags in its field in {@link #tags}.
 *
 * Frames, both ways: HEAD 0xBB, type (0x00 command, 0x01 response, 0x02 notice), command code,
 * payload length (2 bytes, high byte first), payload, checksum (low byte of the sum from the type
 * byte to the last payload byte), END 0x7E. Command frames written to it are answered through the
 * registered IUhfListener, in order, on one worker thread:
 * - 0x27 multi polling (payload 0x22, rounds high, rounds low): every 50 ms, one round, until the
 *   rounds are done or polling is stopped. A round sends one notice 0x02 0x22 per tag (payload:
 *   RSSI, PC, EPC, CRC-16 of PC+EPC) in one onResponse, or the error response 0x01 0xFF with code
 *   0x15 (no tag) when the field is empty.
 * - 0x28 stop polling: stops the rounds and answers 0x01 0x28 with 0x00.
 * Other commands, and frames that are not a well-formed command frame, get no answer.
 * Registering a listener powers the module on for it (onPowerOn); replacing or clearing it calls
 * onPowerOff on the one before.
 */
package com.example.serialportuhf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.example.serialportuhf.aidl.IUhfListener;
import com.example.serialportuhf.aidl.IUhfService;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UhfService extends Service {
    private static final int HEAD = 0xBB;
    private static final int END = 0x7E;
    private static final int TYPE_COMMAND = 0x00;
    private static final int TYPE_RESPONSE = 0x01;
    private static final int TYPE_NOTICE = 0x02;
    private static final int CMD_POLLING = 0x22;
    private static final int CMD_POLLING_MULTI = 0x27;
    private static final int CMD_POLLING_STOP = 0x28;
    private static final int CMD_ERROR = 0xFF;
    private static final int ERROR_NO_TAG = 0x15;
    /** -56 dBm, as a signed byte. */
    private static final int RSSI = 0xC8;
    private static final long ROUND_MILLIS = 50;

    /** EPCs of the tags in the reader's field. */
    public final List<byte[]> tags = new CopyOnWriteArrayList<>();

    private final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "UhfService");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private ScheduledFuture<?> polling;
    private volatile IUhfListener listener;

    private final IUhfService.Stub binder = new IUhfService.Stub() {
        @Override
        public void setListener(IUhfListener newListener) throws RemoteException {
            IUhfListener old = listener;
            listener = newListener;
            if (old != null && old != newListener) {
                old.onPowerOff();
            }
            if (newListener != null) {
                newListener.onPowerOn();
            }
        }

        @Override
        public void write(final byte[] data) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    handle(data);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    private void handle(byte[] data) {
        int length = data.length;
        if (length < 7 || (data[0] & 0xFF) != HEAD || data[length - 1] != END
                || data[1] != TYPE_COMMAND
                || (((data[3] & 0xFF) << 8) | (data[4] & 0xFF)) != length - 7
                || (data[length - 2] & 0xFF) != checkSum(data)) {
            return;
        }
        switch (data[2] & 0xFF) {
            case CMD_POLLING_MULTI:
                if (length != 10) {
                    return;
                }
                stopPolling();
                final int[] rounds = {((data[6] & 0xFF) << 8) | (data[7] & 0xFF)};
                polling = worker.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (rounds[0]-- <= 0) {
                            stopPolling();
                            return;
                        }
                        send(pollRound());
                    }
                }, ROUND_MILLIS, ROUND_MILLIS, TimeUnit.MILLISECONDS);
                break;
            case CMD_POLLING_STOP:
                stopPolling();
                send(frame(TYPE_RESPONSE, CMD_POLLING_STOP, new byte[]{0x00}));
                break;
            default:
                break;
        }
    }

    private void stopPolling() {
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
    }

    private byte[] pollRound() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] epc : tags) {
            byte[] notice = frame(TYPE_NOTICE, CMD_POLLING, tagPayload(epc));
            out.write(notice, 0, notice.length);
        }
        if (out.size() == 0) {
            return frame(TYPE_RESPONSE, CMD_ERROR, new byte[]{ERROR_NO_TAG});
        }
        return out.toByteArray();
    }

    private void send(byte[] frames) {
        IUhfListener current = listener;
        if (current == null) {
            return;
        }
        try {
            current.onResponse(frames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A whole frame: HEAD, type, code, payload length, payload, checksum, END. */
    public static byte[] frame(int type, int code, byte[] payload) {
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) type;
        frame[2] = (byte) code;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 2] = (byte) checkSum(frame);
        frame[frame.length - 1] = (byte) END;
        return frame;
    }

    private static int checkSum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /** A tag notice's payload: RSSI, PC (EPC length in words), EPC, and the tag's CRC-16 over PC and EPC. */
    public static byte[] tagPayload(byte[] epc) {
        int pc = (epc.length / 2) << 11;
        byte[] payload = new byte[epc.length + 5];
        payload[0] = (byte) RSSI;
        payload[1] = (byte) (pc >> 8);
        payload[2] = (byte) pc;
        System.arraycopy(epc, 0, payload, 3, epc.length);
        int crc = crc16(payload, 1, epc.length + 2);
        payload[payload.length - 2] = (byte) (crc >> 8);
        payload[payload.length - 1] = (byte) crc;
        return payload;
    }

    /** The tag's CRC-16 (polynomial 0x1021, preset 0xFFFF, sent inverted) over PC and EPC. */
    private static int crc16(byte[] data, int offset, int count) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + count; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return ~crc & 0xFFFF;
    }
}
