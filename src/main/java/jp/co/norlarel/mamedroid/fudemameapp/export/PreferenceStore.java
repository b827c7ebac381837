/*
 * Stores and reads strings by file name and key in private SharedPreferences, reopening the named
 * file on each call.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's named preference files (EditorUtils' savePreference and
 * loadPreference come here too).
 */
public class PreferenceStore {

    public static void savePreference(Context context, String file, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // apply updates memory at once, so a getValue right after sees the new value even before
        // it reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    /** Returns "" when the key is absent. */
    public static String getValue(Context context, String file, String key) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}
