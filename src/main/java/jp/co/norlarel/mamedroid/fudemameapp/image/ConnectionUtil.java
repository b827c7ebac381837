/*
 * Asks the ConnectivityManager, obtained from the application context, whether a network is
 * active.
 */
package jp.co.norlarel.mamedroid.fudemameapp.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;

/**
 * Network state for the image loaders.
 */
public class ConnectionUtil {

    /** True when the app's active network is connected or connecting. */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) FudemameApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
