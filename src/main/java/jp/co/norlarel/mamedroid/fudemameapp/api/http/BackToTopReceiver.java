package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Closes its activity when the app broadcasts ACTION (locally) to go back to the top screen.
 */
public class BackToTopReceiver extends BroadcastReceiver implements LifecycleObserver {

    public static final String ACTION = "jp.co.fudemame.fudeandroid.BACK_TO_TOP";

    private final Activity activity;

    public BackToTopReceiver(FragmentActivity activity) {
        this.activity = activity;
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION));
        activity.getLifecycle().addObserver(this);
    }

    /** The activity closed in another way: the receiver lets go of it. */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        unregister();
        activity.finish();
    }
}
