/*
 * Sends diagnostic messages to Android's error log under one tag, only while debug is set, and
 * holds the last error text a caller stores.
 */
package com.belsanex.ganga.utils;

import android.util.Log;

public class LogHelper {
	public final static String TAG = "yijie";
	public static boolean debug = false;
	public static String errorInfo = "";

	public static void setDebug(boolean v) {
		debug = v;
	}

	public static void log(String msg) {
		if (debug) {
			Log.e(TAG, msg);
		}
	}

	public static void log(Throwable tr) {
		if (debug) {
			// String.valueOf turns a throwable with no message into the text "null".
			Log.e(TAG, String.valueOf(tr.getMessage()));
		}
	}

	public static void setLastErrorInfo(String info) {
		errorInfo = info;
	}
}
