/*
 * Thin static wrappers over android.util.Log, one per level, all under a single tag.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import android.util.Log;

/**
 * Log output of the printing SDK, one method per level, all under one tag.
 */
public final class NetLog {
	private static final String TAG = "NetLog";

	private NetLog() {
	}

	public static void log(String message) {
		// String.valueOf makes a null message log as the text "null".
		Log.v(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void warn(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void critical(String message) {
		// Logs at ASSERT, the highest level, through Log.println.
		Log.println(Log.ASSERT, TAG, String.valueOf(message));
	}
}
