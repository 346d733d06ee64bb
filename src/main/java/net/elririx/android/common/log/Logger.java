package net.elririx.android.common.log;

import android.util.Log;

/**
 * The SDK's log: everything goes to the system log under one tag.
 */
public class Logger {
	private static final String TAG = "elririx";

	public static void error(Throwable e) {
		Log.e(TAG, "", e);
	}

	public static void log(Throwable e) {
		Log.w(TAG, "", e);
	}

	public static void logException(Throwable e) {
		Log.w(TAG, "", e);
	}

	public static void logWarning(String message) {
		Log.w(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static void logDebug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}
}
