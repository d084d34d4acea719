/*
 * Sends every app log line to Android's Log under one tag; the formatting overloads call
 * String.format only when arguments are passed, so a bare message with a percent sign is logged as
 * is.
 */
package com.selberix.seller.util;

import android.util.Log;

/**
 * 日志
 */
public final class Ln {
	private static final String TAG = "seller";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String format, Object... args) {
		Log.i(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void e(Throwable e) {
		Log.e(TAG, "", e);
	}
}
