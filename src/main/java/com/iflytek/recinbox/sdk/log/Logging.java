/*
 * Static wrappers for android.util.Log that read one process-wide flag before each call. The flag
 * starts off, so nothing reaches logcat until setDebugLogging(true).
 */
package com.iflytek.recinbox.sdk.log;

import android.util.Log;

/**
 * SDK的logcat输出，只有打开开关后才写入android.util.Log
 */
public final class Logging {

	/**
	 * Shared by all callers and read on every call, so changing it takes effect at once for every
	 * tag.
	 */
	private static boolean mDebugLogging = false;

	public static boolean isDebugLogging() {
		return mDebugLogging;
	}

	public static void setDebugLogging(boolean debug) {
		mDebugLogging = debug;
	}

	public static int v(String tag, String msg) {
		// Returns 0 without logging when the flag is off. Otherwise it returns what Log returns,
		// with String.valueOf turning a null message into "null".
		return mDebugLogging ? Log.v(tag, String.valueOf(msg)) : 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return mDebugLogging ? Log.v(tag, String.valueOf(msg), tr) : 0;
	}

	public static int d(String tag, String msg) {
		return mDebugLogging ? Log.d(tag, String.valueOf(msg)) : 0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return mDebugLogging ? Log.d(tag, String.valueOf(msg), tr) : 0;
	}

	public static int i(String tag, String msg) {
		return mDebugLogging ? Log.i(tag, String.valueOf(msg)) : 0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return mDebugLogging ? Log.i(tag, String.valueOf(msg), tr) : 0;
	}

	public static int w(String tag, String msg) {
		return mDebugLogging ? Log.w(tag, String.valueOf(msg)) : 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return mDebugLogging ? Log.w(tag, String.valueOf(msg), tr) : 0;
	}

	public static int w(String tag, Throwable tr) {
		// This overload logs only the throwable, with no message text.
		return mDebugLogging ? Log.w(tag, tr) : 0;
	}

	public static int e(String tag, String msg) {
		return mDebugLogging ? Log.e(tag, String.valueOf(msg)) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return mDebugLogging ? Log.e(tag, String.valueOf(msg), tr) : 0;
	}
}
