/*
 * A Robolectric test that starts the push and tracking servers and gives the device a fixed
 * ANDROID_ID. It then configures TrackerFacade and checks that track() and flush() each produce an
 * event on the tracking server. Each event must carry the configured ids and the device id. Events
 * arrive asynchronously, so awaitEvent alternates between running the main looper and polling the
 * server.
 */
package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.push.PushTrackingStandIns;
import standin.push.TrackingServer;

/** The install-tracking SDK's first launch and resume reach the tracking server. */
@RunWith(RobolectricTestRunner.class)
public class TrackerFacadeTest {

    /** Lets the main looper run until the server has the event with this "ad" value. */
    private static JSONObject awaitEvent(TrackingServer server, String ad) throws InterruptedException {
        // Gives up after 10 seconds and returns null, which the caller's assertNotNull then
        // reports.
        long end = System.currentTimeMillis() + 10000;
        JSONObject event = null;
        while (event == null && System.currentTimeMillis() < end) {
            // The looper is drained on every pass because queued main-thread work may be what
            // sends the event; with 100 ms server waits, that is up to about 100 passes.
            shadowOf(Looper.getMainLooper()).idle();
            event = server.awaitEvent(ad, 100);
        }
        return event;
    }

    @Test
    public void firstLaunchAndResumeReachTrackingServer() throws Exception {
        PushTrackingStandIns.start();
        TrackingServer server = PushTrackingStandIns.tracking();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id (Robolectric's device has none).
        String androidId = "a1b2c3d4e5f60718";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);

        TrackerConfig config = new TrackerConfig();
        config.serviceName = "user-42";
        config.sessionKey = "app-token-1";
        config.appKey = "program-7";
        TrackerFacade.init(config);

        // 0 is the result for an Activity; compare the -2 returned for the application at the end.
        assertEquals(0, TrackerFacade.track(activity));
        JSONObject start = awaitEvent(server, "start");
        assertNotNull("launch event", start);
        assertEquals("user-42", start.getString("uid"));
        assertEquals("app-token-1", start.getString("apptoken"));
        assertEquals("program-7", start.getString("program_code"));
        // The newest notice the server recorded is checked; it carries ad "startup", while the
        // event carries "start".
        Map<String, String> notice = server.getNotices().get(server.getNotices().size() - 1);
        assertEquals("startup", notice.get("ad"));
        assertEquals("user-42", notice.get("uid"));
        // The device id set above must reach both the notice and the event as tid.
        assertEquals(androidId, notice.get("tid"));
        assertEquals(androidId, start.getString("tid"));

        // flush() on the same activity must produce the separate "active" event.
        assertEquals(0, TrackerFacade.flush(activity));
        JSONObject active = awaitEvent(server, "active");
        assertNotNull("resume event", active);
        assertEquals("user-42", active.getString("uid"));

        // Only an Activity can be tracked.
        assertEquals(-2, TrackerFacade.track(RuntimeEnvironment.getApplication()));
    }
}
