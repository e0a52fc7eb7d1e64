/*
 * Gates debug, info and error logging behind one static switch that starts on. The overloads
 * without a tag send under the fixed library tag, and every call checks the switch before it
 * reaches android.util.Log.
 */
package com.midera.tqlpencomm.util;

import android.util.Log;

/**
 * The library's log: passes messages to android.util.Log while it is enabled.
 */
public class BLELogUtil {

    private static final String TAG = "TQLPenComm";
    /**
     * One switch is shared by all callers and is not synchronized; isShowLog(false) silences every
     * later call, including the ones given an explicit tag.
     */
    private static boolean isShow = true;

    public static void isShowLog(boolean show) {
        isShow = show;
    }

    public static void d(String tag, String msg) {
        if (isShow) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isShow) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isShow) {
            Log.e(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
