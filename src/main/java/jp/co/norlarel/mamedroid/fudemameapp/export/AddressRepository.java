package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Address helpers shared by the address book and the address side.
 */
public class AddressRepository {

    /**
     * Puts the hyphen into a seven-digit Japanese postcode, e.g. "1234567" gives "123-4567".
     * Anything else, null included, is returned unchanged.
     */
    public static String formatPostcode(String postcode) {
        if (postcode != null && postcode.matches("[0-9]{7}")) {
            return postcode.substring(0, 3) + "-" + postcode.substring(3);
        }
        return postcode;
    }

    /**
     * Called from the crash handler: counts the crash and keeps its time in the preferences, and
     * writes it to the log.
     */
    public static void reportCrash(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int count = pref.getInt("PREF_CRASH_COUNT", 0) + 1;
        long time = System.currentTimeMillis();
        pref.edit().putInt("PREF_CRASH_COUNT", count).putLong("PREF_CRASH_TIME", time).commit();
        AppLog.log("AddressRepository", "crash #" + count + " at " + time);
    }
}
