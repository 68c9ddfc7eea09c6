/*
 * Maps each of four preload steps to the fixed sequence of int values sent for that step; STEP3 is
 * the only multi-value step.
 */
package com.cytera.barcode.util.uhf.protocol.type;

/**
 * Desc : 设置预存在模块中的信息
 */

public enum PreloadStep {

    STEP0, STEP1, STEP2, STEP3;

    /**
     * Builds a new array on every call, so a caller may change the result without affecting later
     * calls.
     */
    public int[] getArray() {
        switch (this) {
            case STEP0:
                return new int[]{0xFE};

            case STEP1:
                return new int[]{0xDB};

            case STEP2:
                return new int[]{0xFD};

            case STEP3:
                return new int[]{0xD3, 0xD3, 0xD3, 0xD3, 0xD3, 0xD3};

            // Unreachable while the switch covers every constant; reached only if a constant is
            // added without a case here.
            default:
                throw new IllegalArgumentException("should not happen");
        }
    }

}
