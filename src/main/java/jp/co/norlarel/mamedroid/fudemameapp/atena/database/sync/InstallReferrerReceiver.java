package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On any broadcast it receives, logs an install event through a fresh AnalyticsTracker, swallowing
 * exceptions so the receiver never throws.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AnalyticsTracker trackers = new AnalyticsTracker();
            trackers.initialize(context);
            trackers.trackEvent(context, "Unique Users", "Install App", "Install");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
