/*
 * Gives WebListener a default error handler, so subclasses need only implement success. It plays a
 * warning through the Vibrator when one is given, then shows res.error.error.
 */
package com.cytera.barcode.imp;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.listener.WebListener;
import com.cytera.barcode.util.OtherUtil;

public abstract class SimpleHsWeb implements WebListener {

    @Override
    public void error(HsWebInfo res, Context context, Vibrator vibrator) {
        if (vibrator != null) {
            OtherUtil.broadWarningVoice(vibrator, context);
        }
        // A dialog needs an Activity, so any other context falls back to a toast.
        if (context instanceof Activity) {
            OtherUtil.showTipsDialog((Activity) context, res.error.error);
        } else {
            OtherUtil.toast(res.error.error, context);
        }

    }
}
