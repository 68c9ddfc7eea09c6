/*
 * Stand-in for the daltavel common utilities that come with the NorteVel reader SDK, which no
 * registry serves: the byte-to-hex conversion the reader code uses.
 */
package com.daltavel.common;

public class CommonUtils {

    /**
     * The first length bytes of data as upper-case hex, two digits each and nothing between,
     * e.g. {0xE2, 0x00, 0x1A} gives "E2001A".
     */
    public static String Bytes2HexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
