/*
 * Checks AnalyticsTracker's two paths against the FirebaseAnalytics instance of Robolectric's
 * application. A store install broadcast, delivered to the receiver the manifest declares, adds
 * exactly one event. A premium build, switched on through the fudeandroid.premium system property,
 * adds none. Both tests compare against a count taken first, because logged events accumulate in
 * the instance.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics events reach Firebase Analytics (the stand-in keeps them). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void installBroadcastTracksInstallEvent() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        int before = analytics.getLoggedEvents().size();

        // The store's install broadcast reaches the manifest's receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        // Broadcasts are delivered on the main looper, and idle runs the receiver before the
        // events are counted.
        shadowOf(Looper.getMainLooper()).idle();

        List<FirebaseAnalytics.Event> events = analytics.getLoggedEvents();
        assertEquals(before + 1, events.size());
        // The newest entry is the one the broadcast added.
        FirebaseAnalytics.Event event = events.get(events.size() - 1);
        assertEquals("Unique Users", event.name);
        assertEquals("Install", event.params.getString("Install App"));
    }

    @Test
    public void premiumBuildTracksNothing() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        int before = analytics.getLoggedEvents().size();
        System.setProperty("fudeandroid.premium", "true");
        try {
            new AnalyticsTracker().trackEvent(app, "AddrList", "CountPrint", "3");
        } finally {
            // Cleared in finally so that a throwing call cannot leave later tests in premium mode.
            System.clearProperty("fudeandroid.premium");
        }
        assertEquals(before, analytics.getLoggedEvents().size());
    }
}
