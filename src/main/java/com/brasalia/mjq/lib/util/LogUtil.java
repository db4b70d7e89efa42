/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag, so filtering
 * on that tag shows all library output. e(Throwable) logs an empty message with the stack trace.
 */
package com.brasalia.mjq.lib.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "MingyouSdk";

	public static void init() {
		Log.i(TAG, "log ready");
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Throwable t) {
		Log.e(TAG, "", t);
	}
}
