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

    public static void resetCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_COUNT, count).apply();
    }
}
