/*
 * Registers itself for the local back-to-top broadcast as soon as it is constructed, and finishes
 * the activity it was given when that broadcast arrives.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Closes its activity when the app broadcasts ACTION (locally) to go back to the top screen.
 */
public class BackToTopReceiver extends BroadcastReceiver {

    public static final String ACTION = "jp.co.fudemame.fudeandroid.BACK_TO_TOP";

    private final Activity activity;

    public BackToTopReceiver(Activity activity) {
        this.activity = activity;
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first makes the receiver fire at most once and lets LocalBroadcastManager
        // drop its reference to it and so to the activity.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        activity.finish();
    }
}
