/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag and lets the
 * static ENABLE switch turn all output off at once. Each method checks ENABLE first. When ENABLE
 * is false nothing is logged and the method returns 0, except for getStackTraceString.
 */
package com.midera.tqlpencomm.firmware.controller;

import android.util.Log;

/**
 * 日志类
 */

@SuppressWarnings("unused")
public class TelinkLog {

    public static final String TAG = "TelinkBluetoothSDK";
    /**
     * Not final, so it can be flipped at runtime, and every call reads it again.
     */
    public static boolean ENABLE = true;

    public static boolean isLoggable(int level) {
        // Both ENABLE and the platform's own level check for TAG must pass.
        return ENABLE && Log.isLoggable(TAG, level);
    }

    public static String getStackTraceString(Throwable tr) {
        // With logging off this returns only the message, so the stack trace is lost, and a
        // throwable with no message gives null.
        return ENABLE ? Log.getStackTraceString(tr) : tr.getMessage();
    }

    public static int println(int priority, String msg) {
        return ENABLE ? Log.println(priority, TAG, msg) : 0;
    }

    public static int v(String msg) {
        return ENABLE ? Log.v(TAG, msg) : 0;
    }

    public static int v(String msg, Throwable tr) {
        return ENABLE ? Log.v(TAG, msg, tr) : 0;
    }

    public static int d(String msg) {
        return ENABLE ? Log.d(TAG, msg) : 0;
    }

    public static int d(String msg, Throwable tr) {
        return ENABLE ? Log.d(TAG, msg, tr) : 0;
    }


    public static int i(String msg) {
        return ENABLE ? Log.i(TAG, msg) : 0;
    }

    public static int i(String msg, Throwable tr) {
        return ENABLE ? Log.i(TAG, msg, tr) : 0;
    }

    public static int w(String msg) {
        return ENABLE ? Log.w(TAG, msg) : 0;
    }

    public static int w(String msg, Throwable tr) {
        return ENABLE ? Log.w(TAG, msg, tr) : 0;
    }

    public static int w(Throwable tr) {
        return ENABLE ? Log.w(TAG, tr) : 0;
    }

    public static int e(String msg) {
        return ENABLE ? Log.e(TAG, msg) : 0;
    }

    public static int e(String msg, Throwable tr) {
        return ENABLE ? Log.e(TAG, msg, tr) : 0;
    }
}
