/*
 * Lazily created single Handler shared across the app. The private constructor leaves getInstance
 * as the only way to obtain it.
 */
package com.cytera.barcode.util;

import android.os.Handler;

/**
 * 用于缓存已经加载的handler信息
 */
public class HsHandler extends Handler {

    /**
     * 单例的handler
     */
    private static HsHandler hsHandler;

    /**
     * 获得handler
     *
     * @return 单例的handler
     */
    public static HsHandler getInstance() {
        // The no-argument Handler binds to the Looper of the thread that makes the first call.
        if (null == hsHandler) {
            hsHandler = new HsHandler();
        }
        return hsHandler;
    }

    private HsHandler() {
    }

}
