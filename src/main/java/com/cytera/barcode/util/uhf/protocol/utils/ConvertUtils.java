package com.cytera.barcode.util.uhf.protocol.utils;

/**
 * Conversions of frame bytes held as int values 0..255.
 */
public class ConvertUtils {

    /**
     * Each value as two upper-case hex digits, e.g. {0xE2, 0x00, 0x1A} gives "E2001A".
     */
    public static String integerToString(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int value : values) {
            sb.append(String.format("%02X", value & 0xFF));
        }
        return sb.toString();
    }
}
