/*
 * Wraps android.util.Log so every call is silent unless the static debug flag is set.
 * String.valueOf turns a null message into "null".
 */
package com.braredex.chat.socket.Log;

import android.util.Log;

/**
 * 日志工具，debug 为 false 时不输出
 */
public class BnLog {
	public static boolean debug = false;

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
