/*
 * Launches the app under Robolectric and checks what reaches the RewardServer from
 * PushTrackingStandIns. Each test counts from the size it reads before the launch, so actions
 * already on the server are not counted. The first test expects the launch to add exactly one
 * action with fixed fields, and a second AdvertisingIdTask run to add none. The second test
 * expects no action once limited ad tracking is set. Both read their results through awaitActions,
 * which keeps running the main looper until the count is reached or the time runs out.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.CloudSteps;
import standin.push.PushTrackingStandIns;
import standin.push.RewardServer;

/** The launcher's first start reports the install conversion to the reward server once. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTaskTest {

    @After
    public void tearDown() {
        AdvertisingIdClient.setLimitAdTrackingEnabled(false);
    }

    /** Lets the main looper run (the SDK posts its send to it) for up to timeoutMs. */
    private static List<Map<String, String>> awaitActions(RewardServer server, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Stops once count actions exist or the deadline passes, and returns the list either way,
        // so a caller can assert exactly count or, after the full wait, fewer.
        while (server.getActions().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            server.awaitActions(count, 100);
        }
        return server.getActions();
    }

    @Test
    public void launcherReportsConversionOnce() throws Exception {
        PushTrackingStandIns.start();
        RewardServer server = PushTrackingStandIns.reward();
        int before = server.getActions().size();

        Activity activity = CloudSteps.launcher();
        List<Map<String, String>> actions = awaitActions(server, before + 1, 10000);
        assertEquals(before + 1, actions.size());
        Map<String, String> action = actions.get(actions.size() - 1);
        assertEquals("1001", action.get("a"));
        assertEquals("2001", action.get("campaign_id"));
        assertEquals("install", action.get("advertisement"));
        assertEquals("0;URL=yourscheme://", action.get("refresh"));

        // A second report sends nothing.
        new AdvertisingIdTask(activity).execute();
        // Asking for before + 2 makes the wait last the full 3000 ms, so a late second send would
        // still be counted and would fail the assertion.
        assertEquals(before + 1, awaitActions(server, before + 2, 3000).size());
    }

    @Test
    public void limitedAdTrackingSendsNothing() throws Exception {
        PushTrackingStandIns.start();
        RewardServer server = PushTrackingStandIns.reward();
        int before = server.getActions().size();
        // Set before the activity starts so that its first run already sees limited tracking.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);

        Robolectric.buildActivity(OpeningActivity.class).setup();
        assertEquals(before, awaitActions(server, before + 1, 3000).size());
    }
}
