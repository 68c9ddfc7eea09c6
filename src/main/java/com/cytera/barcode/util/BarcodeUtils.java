/*
 * Static helpers for scanner input. hotKey sorts a scanned string into a numbered case and splits
 * off its prefix and value. The two RFID methods post start and stop RFIDEvent objects on the
 * default EventBus. convertHexToASCII turns pairs of hex digits into characters. No state is kept
 * between calls.
 */
package com.cytera.barcode.util;

import com.cytera.barcode.event.RFIDEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BarcodeUtils {


    /**
     * 热键扫码
     * @param msg 扫码结果
     * @return 包含 hotKey、index、inputValue 的结果
     */
    public static Map<String, Object> hotKey(String msg) {
        Map<String, Object> map = new HashMap<String, Object>();
        int index = 0;
        String inputValue = null;
        String hotKey = null;
        // A string of length 0 or 1 falls through with index 0 and null hotKey and inputValue. A
        // null msg throws NullPointerException here.
        if (msg.length() > 1) {
            if (msg.length() > 2) {
                if (msg.charAt(0) == '.' && msg.charAt(1) == '.') { // 热键扫码
                    // Only exact three-character forms get a code: "..1" gives 1, "..3" gives 2,
                    // "..6" gives 3, "..8" gives 4 and "..9" gives 5. Four or more characters, or
                    // any other third character, leave index 0.
                    if (msg.length() >= 4) {
                    } else if (msg.charAt(2) == '1') {
                        index = 1;
                    } else if (msg.charAt(2) == '3') {
                        index = 2;
                    } else if (msg.charAt(2) == '6') {
                        index = 3;
                    } else if (msg.charAt(2) == '8') {
                        index = 4;
                    } else if (msg.charAt(2) == '9' && msg.length() == 3) {
                        index = 5;
                    }
                } else if (msg.charAt(0) == '1') { // hotKey 1
                    // For example "1#12" gives index 6, hotKey "1#" and inputValue "12". A bare
                    // "1#" has length 2, so it never reaches this branch.
                    if (msg.charAt(1) == '#' || msg.charAt(1) == '.') {
                        index = 6;
                        hotKey = msg.substring(0, 2);
                        inputValue = msg.substring(2, msg.length());
                    }
                } else if (msg.charAt(0) == '2') {// hotKey 2
                    if (msg.charAt(1) == '#' || msg.charAt(1) == '.') {
                        index = 7;
                        hotKey = msg.substring(0, 2);
                        inputValue = msg.substring(2, msg.length());
                    }
                }
            }
            // This runs after the checks above and overrides them. A leading '.' or '*' followed
            // by digits with at most one decimal point gives index 8. For example "*12.5" yields
            // hotKey "*" and inputValue "12.5". "..1" is not caught here, because its tail starts
            // with '.' rather than a digit.
            if ((msg.charAt(0) == '.' || msg.charAt(0) == '*') &&
                    msg.substring(1).matches("^[0-9]{1}[0-9]*\\.?[0-9]*")) {// 输入数量
                index = 8;
                hotKey = "" + msg.charAt(0);
                inputValue = msg.substring(1, msg.length());
            }
        }
        map.put("hotKey", hotKey);
        map.put("index", index);
        map.put("inputValue", inputValue);
        return map;
    }

    /**
     * 开始触发RIFD扫码
     */
    public static void startRFIDScan(int frequency, Class sourceClass, Class destinationClass) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("frequency", frequency);
        // The frequency travels inside the map, and code 1 is passed to RFIDEvent together with
        // both classes. stopRFIDScan passes code 2 and no map.
        EventBus.getDefault().post(new RFIDEvent(map, 1, sourceClass, destinationClass));
    }

    /**
     * 停止触发RIFD
     */
    public static void stopRFIDScan(Class sourceClass, Class destinationClass) {
        EventBus.getDefault().post(new RFIDEvent(2, sourceClass, destinationClass));
    }

    /**
     * 十六进制转String
     * @param data 十六进制字符串
     * @return 转换后的字符串
     */
    public static String convertHexToASCII(String data) {
        StringBuilder sb = new StringBuilder();
        // Reads two characters at a time, so with an odd length the last character is dropped. For
        // example "414243" yields "ABC". A pair that is not hex throws NumberFormatException. trim
        // then strips leading and trailing whitespace and control characters.
        for (int i = 0; i < data.length() - 1; i += 2) {
            String output = data.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);
        }
        return sb.toString().trim();
    }
}
