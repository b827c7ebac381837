package jp.co.norlarel.mamedroid.fudemameapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.export.PreferenceStore;

/**
 * App-wide helpers of the editor and the screens around it: edition flags, preferences, storage
 * paths and the server setting.
 */
public class EditorUtils {

    /**
     * The one setting that points the app at its servers (content, address book API, notices,
     * net print): the system property "fudeandroid.base_url", which a test or the start sets.
     */
    public static String getBaseUrl() {
        return System.getProperty("fudeandroid.base_url", "http://localhost:8080");
    }

    /**
     * Build settings of an edition are system properties "fudeandroid.NAME" (true/false); the plain
     * build sets none, so every flag read here is false.
     */
    private static boolean getBuildSetting(String name) {
        return Boolean.getBoolean("fudeandroid." + name);
    }

    /** The premium edition: build setting "fudeandroid.premium". */
    public static boolean isPremiumBuild(Context context) {
        return getBuildSetting("premium");
    }

    /** Editions built without the push client: build setting "fudeandroid.push_disabled". */
    public static boolean isPushDisabled(Context context) {
        return getBuildSetting("push_disabled");
    }

    /**
     * True when the active network is connected. Otherwise, with showAlert, tells the user so in a
     * dialog (context must then be an Activity).
     */
    public static boolean isNetworkAvailable(Context context, boolean showAlert) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && showAlert) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.message_network_disconnect)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return available;
    }

    /** Same as PreferenceStore.savePreference. */
    public static void savePreference(Context context, String file, String key, String value) {
        PreferenceStore.savePreference(context, file, key, value);
    }

    /** Same as PreferenceStore.getValue: "" when the key is absent. */
    public static String loadPreference(Context context, String file, String key) {
        return PreferenceStore.getValue(context, file, key);
    }
}
