/*
 * Sends one Firebase Analytics event per call, using the category as the event name and a bundle
 * with a single entry keyed by the action that holds the label. Premium builds send nothing. The
 * analytics instance is fetched on the first call that has a non-null context and is reused after
 * that, so initialize has no work to do.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class AnalyticsTracker {

    private FirebaseAnalytics mFirebaseAnalytics = null;

    public void trackEvent(Context context, String category, String action, String label) {
        if (EditorUtils.isPremiumBuild(context)) {
            return;
        }

        // A null context with no cached instance means the event is silently dropped.
        if (mFirebaseAnalytics == null && context != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(action, label);
            mFirebaseAnalytics.logEvent(category, bundle);
        }
    }

    public void initialize(Context context) {
    }
}
