package com.cytera.barcode.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss": fixed width and most significant first, so stored scan
     * times sort as text in time order and fit the varchar(20) columns.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static long getCurrentTimeWithMillisecond() {
        return System.currentTimeMillis();
    }
}
