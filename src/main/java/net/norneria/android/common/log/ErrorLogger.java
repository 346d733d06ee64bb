package net.norneria.android.common.log;

import android.util.Log;

public class ErrorLogger {
	private static final String TAG = "norneria";

	public static void log(String message) {
		Log.e(TAG, message);
	}

	public static void log(Throwable t) {
		Log.e(TAG, "", t);
	}

	public static void logThrowable(Throwable t) {
		log(t);
	}
}
