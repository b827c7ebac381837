/*
 * Keeps one TrackerConfig and forwards its values to the Tracker singleton. track calls
 * Tracker.onCreate with the stored values, and flush calls Tracker.onResume. Both return -3
 * without touching Tracker until init has run.
 */
package app.tracker;

import android.content.Context;

import app.network.Tracker;

/**
 * Facade to initialize, configure and flush analytics data.
 */
public class TrackerFacade {

    private static TrackerConfig config;

    public static int track(Context context) {
        return config == null ? -3 : Tracker.getInstance().onCreate(context,
            config.serviceName,
            config.sessionKey,
            config.logEnabled,
            config.appKey);
    }

    public static void init(TrackerConfig config) {
        // Only the first call has any effect. The fields are copied into a new object, so later
        // edits to the caller's config are not seen. A null argument on that first call throws
        // NullPointerException.
        if (TrackerFacade.config == null) {
            TrackerFacade.config = new TrackerConfig();
            TrackerFacade.config.logEnabled = config.logEnabled;
            TrackerFacade.config.serviceName = config.serviceName;
            TrackerFacade.config.sessionKey = config.sessionKey;
            TrackerFacade.config.appKey = config.appKey;
        }
    }

    public static int flush(Context context) {
        return config == null ? -3 : Tracker.getInstance().onResume(context);
    }
}
