/*
 * Stores the tracker's small persistent values as strings in one SharedPreferences file: the last
 * launched month, a month reported by the server, an authentication result, a session id and a
 * mopoa value. Each value has a save and a get helper, and most also have has and clear helpers.
 * Clearing writes null, which SharedPreferences treats as removing the key. Writes use commit(),
 * so they finish before the method returns. Every method except saveLastMonth returns false, null
 * or nothing when the context is null.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

class Prefs {

    /**
     * Returns true when no last month is stored. It also returns true when the current year-month
     * from ServerRequest is strictly later than the stored one. An equal month gives false, and a
     * null context counts as not a first launch.
     */
    public static boolean isFirstLaunch(final Context context) {
        if (context == null) {
            return false;
        }
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        if (prefs.contains(Constants.prefLastLaunchedMonth)) {
            String lastLaunchedMonthStr = prefs.getString(Constants.prefLastLaunchedMonth, "-");
            String currentMontStr = ServerRequest.getYearMonth();

            Date lastLaunchedMonth = ServerRequest.parseYearMonth(lastLaunchedMonthStr);
            Date currentMonth = ServerRequest.parseYearMonth(currentMontStr);
            // Both strings go through the same parser, so the comparison is by month. Example:
            // last month stored one month back gives true, the same month gives false.
            if (currentMonth.after(lastLaunchedMonth)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The server month is kept under the key Constants.unsetValue; passing null removes that key.
     */
    static void saveServerMonth(final Context context, String month) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.unsetValue, month);
        editor.commit();
    }

    static void saveLastMonth(final Context context, String yearMonth) {
        // There is no null guard here, so the caller must pass a non-null context.
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.prefLastLaunchedMonth, yearMonth);
        editor.commit();
    }

    /**
     * Reads the same key that saveServerMonth writes and leaves the emptiness test to
     * ServerRequest.isEmpty; a missing key arrives there as null.
     */
    static boolean hasServerMonth(final Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        String serverMonth = prefs.getString(Constants.unsetValue, null);
        return !ServerRequest.isEmpty(serverMonth);
    }

    /**
     * Returns null when the key is absent, including after clearServerMonth.
     */
    static String getServerMonth(final Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        return prefs.getString(Constants.unsetValue, null);
    }

    static String getLastMonth(final Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        return prefs.getString(Constants.prefLastLaunchedMonth, null);
    }

    /**
     * Writing null removes the key, so a later getServerMonth returns null.
     */
    static void clearServerMonth(final Context context) {
        saveServerMonth(context, null);
    }

    /**
     * Tracker writes the URL's result parameter here only after it matched Constants.valueZero.
     */
    static void saveAuthResult(final Context context, String result) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.prefAuthCode, result);
        editor.commit();
    }

    /**
     * Removes the key; Tracker calls this before judging a new result.
     */
    static void clearAuthResult(final Context context) {
        saveAuthResult(context, null);
    }

    static String getAuthResult(final Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        return prefs.getString(Constants.prefAuthCode, null);
    }

    /**
     * handleLaunch needs this and hasServerMonth together before it copies the server month into
     * the last month.
     */
    static boolean hasAuthResult(final Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        String authResult = prefs.getString(Constants.prefAuthCode, null);
        return !ServerRequest.isEmpty(authResult);
    }

    static void saveSessionId(final Context context, String sessionId) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.prefSessionKey, sessionId);
        editor.commit();
    }

    /**
     * Decides whether launchBrowser treats the session as missing.
     */
    static boolean hasSessionId(final Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        String sessionId = prefs.getString(Constants.prefSessionKey, null);
        return !ServerRequest.isEmpty(sessionId);
    }

    static String getSessionId(final Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        return prefs.getString(Constants.prefSessionKey, null);
    }

    static void clearSessionId(final Context context) {
        saveSessionId(context, null);
    }

    /**
     * Tracker stores the URL's mopoa parameter even when it is absent, which gives null and so
     * removes the key.
     */
    static void saveMopoa(final Context context, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.prefMopoaKey, value);
        editor.commit();
    }

    static String getMopoa(final Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.sharedHelperPrefs, 0);
        return prefs.getString(Constants.prefMopoaKey, null);
    }

    static void clearMopoa(final Context context) {
        saveMopoa(context, null);
    }
}
