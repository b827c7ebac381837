/*
 * Gates debug logging behind a single static level that setLevel changes for the whole process.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.util.Log;

/**
 * App-wide logging to logcat. Messages are written at debug priority and only while the level set
 * by setLevel (an android.util.Log priority) lets that priority through.
 */
public class AppLog {
    private static int level = Log.VERBOSE;

    public static void setLevel(int priority) {
        level = priority;
    }

    public static void log(String tag, String message) {
        // Lower priorities are more verbose. With the default VERBOSE (2), DEBUG (3) passes; after
        // setLevel(Log.INFO) (4), every message is dropped.
        if (Log.DEBUG >= level) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
