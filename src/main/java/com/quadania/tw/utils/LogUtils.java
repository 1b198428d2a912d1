/*
 * Wrappers around android.util.Log that write only when GlobalConfig.IF_LOG is true, and drop null
 * messages. The one-argument forms log under a fixed package tag; the two-argument forms log under
 * the caller's tag.
 */
package com.quadania.tw.utils;

import android.util.Log;

import com.quadania.tw.GlobalConfig;

public class LogUtils {
    private static final String LOG_TAG = "com.quadania.tw";

    public static void i(String msg) {
        if (GlobalConfig.IF_LOG && msg != null) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void d(String msg) {
        if (GlobalConfig.IF_LOG && msg != null) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (GlobalConfig.IF_LOG && msg != null) {
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * The throwable's stack trace is logged with the message, but only when msg itself is
     * non-null.
     */
    public static void e(String msg, Throwable tr) {
        if (GlobalConfig.IF_LOG && msg != null) {
            Log.e(LOG_TAG, msg, tr);
        }
    }

    public static void i(String TAG, String msg) {
        if (GlobalConfig.IF_LOG && msg != null) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (GlobalConfig.IF_LOG && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (GlobalConfig.IF_LOG && msg != null) {
            Log.e(TAG, msg);
        }
    }
}
