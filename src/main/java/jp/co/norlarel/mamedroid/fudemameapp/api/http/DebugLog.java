/*
 * Thin wrappers over android.util.Log that write only while the shared static flag is set.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.util.Log;

/**
 * Debug logging to logcat, on until FudemameApp.onCreate clears debugEnabled.
 */
public class DebugLog {
    public static boolean debugEnabled = true;

    public static void logError(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    public static void logWarning(String tag, Object message) {
        if (debugEnabled) {
            // String.valueOf turns a null message into the text "null", so Log never gets a null
            // argument.
            Log.w(tag, String.valueOf(message));
        }
    }
}
