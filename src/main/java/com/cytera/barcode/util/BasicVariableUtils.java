package com.cytera.barcode.util;

public class BasicVariableUtils {

    /**
     * The value as an int, or defaultValue when it is null or not an integer.
     */
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
