/*
 * Robolectric tests of the OAuth login screen against CloudAddressBookServer, which setUp starts,
 * after clearing any earlier login and dropping DataManager's singleton. The main test goes from
 * the settings screen's login row to LoginActivity and signs in on the WebView page. It then waits
 * for the sync question and checks the stored token and profile against the server's /me. After
 * that it answers OK, picks a group and hands RESULT_OK back to settings, which reports a
 * successful sync. The second test refuses access and checks that no login is stored.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.DataManager;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import standin.cloud.CloudAddressBookServer;

/** Login: settings' login button, the LoginActivity it starts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The Robolectric application, shared by the permission grants and the FudemameUserManager
     * calls.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CloudAddressBookServer.start();
        // Logs out before each test, so the isLoggedIn checks only see a login made by that test.
        FudemameUserManager.getInstance().logout(app);
        // DataManager keeps its session in a static field; the first sync uses this test's database.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Builds LoginActivity directly, with the same explicit intent the settings screen uses, for
     * tests that do not need the settings screen.
     */
    private LoginActivity startLogin() {
        // SettingFragment: new Intent(getContext(), LoginActivity.class), started for a result.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    private String latestMessage() {
        // Returns null when there is no dialog or the latest one is no longer showing, so waitFor
        // conditions that compare a string with this stay false until the message is actually on
        // screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /**
     * Settings' login: the login page in a WebView, the redirect with the code, then the token
     * and the profile are stored; the sync question's OK and a group picked from the list end
     * the login with RESULT_OK, which the settings receive.
     */
    @Test
    public void loginFromSettingsThroughWebViewRedirectStoresTokenAndProfile() throws Exception {
        // The token is fetched directly so that the group "家族" exists for this user before login;
        // its id is compared later with the group the login stores.
        String token = CloudSteps.tokenFor("hanako@example.com", "secret");
        String groupId = new JSONObject(CloudSteps.call("POST", "/groups", token, new JSONObject().put("name", "家族"))).getString("id");
        OpeningActivity top = CloudSteps.settingsFromLauncher();
        top.findViewById(R.id.layout_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view_login);
        // The WebView must have loaded the authorization request under EditorUtils.getBaseUrl(),
        // with response_type=code and client_id=fudeandroid.
        assertTrue(shadowOf(webView).getLastLoadedUrl()
                .startsWith(EditorUtils.getBaseUrl() + "/oauth/authorize?response_type=code&client_id=fudeandroid"));

        // The last argument chooses approval: true here gives a redirect with a code, and false in
        // the second test gives access_denied.
        String redirect = CloudSteps.signInOnPage(activity, "hanako@example.com", "secret", true);
        assertTrue(redirect.contains("?code="));
        // Token exchange and profile load finish off the test thread, so the test waits until the
        // sync question is the showing message.
        CloudSteps.waitFor("the sync question after login",
                () -> activity.getString(R.string.message_login_sync).equals(latestMessage()));

        FudemameUserManager manager = FudemameUserManager.getInstance();
        assertTrue(manager.isLoggedIn(app));
        assertEquals("hanako@example.com", manager.getEmail());
        // The stored token is the server's token of that user, and the stored profile is reread.
        JSONObject me = new JSONObject(CloudSteps.call("GET", "/me", manager.getAccessToken(app), null));
        // Rereads the profile with the stored token, so the id and email checked next come from
        // the server again.
        manager.loadProfile(app);
        assertEquals(me.getString("id"), manager.getUserId());
        assertEquals("hanako@example.com", manager.getEmail());

        // Granted before OK is pressed, so the sync that follows runs with storage access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudSteps.waitFor("the group list", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview) != null);
        ListView groups = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
        // getView builds row 0 outside the ListView, and clicking its title picks that group,
        // which the test expects to be the "家族" group made above.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.txt_title).performClick();
        // The login screen finishes only when the first sync is over, so isFinishing marks its
        // end.
        CloudSteps.waitFor("the end of the first sync", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(groupId, manager.getGroupId(app));
        // Passing RESULT_OK to settings makes it show a dialog whose txt_title carries the
        // synchronize_successful text.
        shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
        assertEquals(top.getString(R.string.synchronize_successful), message.getText().toString());
    }

    @Test
    public void refusedLoginShowsAccessDeniedAndStoresNothing() throws Exception {
        LoginActivity activity = startLogin();
        String redirect = CloudSteps.signInOnPage(activity, "jiro@example.com", "secret", false);
        // Refusing on the page sends the redirect back with error=access_denied and no code.
        assertTrue(redirect.contains("error=access_denied"));
        CloudSteps.waitFor("the access-denied message",
                () -> activity.getString(R.string.access_denied).equals(latestMessage()));
        // Because no code came back, no token is stored and the user stays logged out.
        assertFalse(FudemameUserManager.getInstance().isLoggedIn(app));
    }
}
