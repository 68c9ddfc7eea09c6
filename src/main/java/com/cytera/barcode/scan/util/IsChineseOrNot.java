/*
 * Reports whether a string contains one of two fixed replacement-range characters or one fixed
 * literal, through a lazily created single shared instance.
 */
package com.cytera.barcode.scan.util;

public class IsChineseOrNot {
    private static IsChineseOrNot isChineseOrNot;
    private IsChineseOrNot() {
    }

    public static IsChineseOrNot getInstance() {
        if(isChineseOrNot == null) {
            isChineseOrNot = new IsChineseOrNot();
        }
        return isChineseOrNot;
    }

    // 只要含有0xfffd或0xffff字符即返回true
    public boolean isChineseCharacter(String name) {
        boolean temp = false;
        char[] ch = name.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if ((c < '\0' || c >= '\ufffd') && (c <= '\ufffd' || c >= '\uffff')) {
                temp = true;
                break;
            }
        }
        return temp;
    }

    public boolean isSpecialCharacter(String name) {
        if (name.contains("ï¿½")) {
            return true;
        }
        return false;
    }
}
