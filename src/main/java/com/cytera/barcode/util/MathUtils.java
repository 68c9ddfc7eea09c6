/*
 * Rounds a value to two decimals: 1.236 becomes 1.24.
 */
package com.cytera.barcode.util;

public class MathUtils {
    public static double getNumberByTwoDecimal(double prices) {
        double result = Math.round(prices * 100);
        return result / 100;
    }
}
