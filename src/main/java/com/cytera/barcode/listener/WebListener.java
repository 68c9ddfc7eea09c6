/*
 * Callback pair for a web request: success gets the result, and error also gets a Context and a
 * Vibrator for user feedback.
 */
package com.cytera.barcode.listener;

import android.content.Context;
import android.os.Vibrator;

import com.cytera.barcode.Entity.HsWebInfo;

public interface WebListener {
    void success(HsWebInfo res);

    void error(HsWebInfo res,Context context,Vibrator vibrator);
}
