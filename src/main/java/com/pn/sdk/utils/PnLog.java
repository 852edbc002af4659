/*
 * One static DEBUG switch decides whether the internal methods reach logcat, while the *_out
 * methods ignore it; PnUtils.isPrivateTrackLog reports the same switch.
 */
package com.pn.sdk.utils;

import android.util.Log;

/**
 * SDK日志：d/i/w/e为SDK内部日志，只在DEBUG时输出；*_out为给接入方看的日志，总是输出
 */
public class PnLog {
    /**
     * Off by default and writable from anywhere; it is read on every call, so changing it affects
     * the next message.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    public static void d_out(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w_out(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e_out(String tag, String msg) {
        Log.e(tag, msg);
    }
}
