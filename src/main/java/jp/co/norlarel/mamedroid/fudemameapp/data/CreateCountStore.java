/*
 * Reads and writes a monthly creation counter and its reset time in the private preference file
 * "create_count". It also hands out unique, increasing numbers for file names. Writes use apply:
 * memory changes at once and the disk copy follows in the background.
 */
package jp.co.norlarel.mamedroid.fudemameapp.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The count of contacts created this month and the time the count was last reset, kept in
 * preferences.
 */
public class CreateCountStore {
    private static final String PREF_NAME = "create_count";
    private static final String KEY_COUNT = "count";
    private static final String KEY_TIMESTAMP = "timestamp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getTimestamp(Context context, long defaultValue) {
        return prefs(context).getLong(KEY_TIMESTAMP, defaultValue);
    }

    public static void setTimestamp(Context context, long timestamp) {
        prefs(context).edit().putLong(KEY_TIMESTAMP, timestamp).apply();
    }

    /**
     * Writes the same key as setCount; the two methods differ only in name.
     */
    public static void resetCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_COUNT, count).apply();
    }

    public static int getCount(Context context) {
        return prefs(context).getInt(KEY_COUNT, 0);
    }

    public static void setCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_COUNT, count).apply();
    }

    /**
     * Process-wide and not persisted, so after a restart numbering starts again from the clock.
     */
    private static long lastNumber;

    /**
     * A number not given before, for naming a new file: the current time in milliseconds, or one
     * more than the last number when that is not later.
     */
    public static synchronized long nextCount() {
        // If the clock reads 1000 on two calls, the first returns 1000 and the second max(1001,
        // 1000) = 1001. Two files named in the same millisecond therefore still differ.
        lastNumber = Math.max(lastNumber + 1, System.currentTimeMillis());
        return lastNumber;
    }
}
