package com.cytera.barcode.util.uhf.protocol;

/**
 * A command frame to the UHF module, laid out as the frames in RFID/DeviceParams:
 * HEAD 0xBB, type 0x00, command code, payload length (2 bytes, high byte first), payload,
 * checksum (low byte of the sum from the type byte to the last payload byte), END 0x7E.
 * Frame bytes are held as int values 0..255, as in type/PreloadStep.
 */
public abstract class Command {
    static final int HEAD = 0xBB;
    static final int END = 0x7E;
    static final int TYPE_COMMAND = 0x00;
    static final int TYPE_RESPONSE = 0x01;
    static final int TYPE_NOTICE = 0x02;

    private final int code;
    private final int[] payload;

    protected Command(int code, int... payload) {
        this.code = code;
        this.payload = payload;
    }

    public byte[] toBytes() {
        int[] frame = new int[payload.length + 7];
        frame[0] = HEAD;
        frame[1] = TYPE_COMMAND;
        frame[2] = code;
        frame[3] = (payload.length >> 8) & 0xFF;
        frame[4] = payload.length & 0xFF;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 2] = checkSum(frame);
        frame[frame.length - 1] = END;
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        return bytes;
    }

    /**
     * Checksum of a whole frame (HEAD to END): low byte of the sum of its bytes from the type byte
     * to the last payload byte.
     */
    static int checkSum(int[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            sum += frame[i];
        }
        return sum & 0xFF;
    }
}
