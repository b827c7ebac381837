/*
 * Checks the registration chain on a token refresh. The manifest routes the instance-id refresh
 * action to MrnInstanceIdService, which starts MrnRegistrationIntentService with the terminal id.
 * That service then posts a registration to the push server. The test builds each service itself.
 * Counting registrations first lets the check work however many the shared server already holds.
 */
package jp.co.norlarel.collection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import standin.push.PushRegistrationServer;
import standin.push.PushTrackingStandIns;

/** A token refresh registers the install's terminal id with the push server. */
@RunWith(RobolectricTestRunner.class)
public class MrnInstanceIdServiceTest {

    @Test
    public void tokenRefreshRegistersTerminalId() throws Exception {
        PushTrackingStandIns.start();
        PushRegistrationServer server = PushTrackingStandIns.push();
        // Counted first because the server is shared and may already hold registrations from other
        // tests.
        int before = server.getRegistrations().size();
        Application app = RuntimeEnvironment.getApplication();

        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(refresh, 0);
        // Confirms that the manifest routes the refresh action to this service before the service
        // is run.
        assertEquals(MrnInstanceIdService.class.getName(), services.get(0).serviceInfo.name);
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(MrnInstanceIdService.class, refresh).create().startCommand(0, 1);

        // Robolectric only records startService: run the service it started.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(MrnRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The app's terminal id must equal the extra that the refresh service put on the intent.
        String terminalId = AddressRepository.getTerminalId();
        assertEquals(terminalId, registration.getStringExtra("extraTerminalId"));
        Robolectric.buildService(MrnRegistrationIntentService.class, registration).create().startCommand(0, 1);

        // Waits up to 10 seconds for exactly one more registration than before.
        List<Map<String, String>> registrations = server.awaitRegistrations(before + 1, 10000);
        assertEquals(before + 1, registrations.size());
        Map<String, String> last = registrations.get(registrations.size() - 1);
        assertEquals(terminalId, last.get("terminal_id"));
        // The registered token, terminal id and app key must all match the app's own values.
        assertEquals(d.a.a.a_2.getToken(), last.get("token"));
        assertEquals(app.getString(jp.co.fudemame.fudeandroid.R.string.app_key), last.get("app_key"));
    }
}
