package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import standin.cloud.CloudAddressBookServer;

/** Login (job 19): LoginActivity as settings' login button starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CloudAddressBookServer.start();
        FudemameUserManager.getInstance().logout(app);
    }

    private LoginActivity startLogin() {
        // SettingFragment: new Intent(getContext(), LoginActivity.class), started for a result.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    private String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    @Test
    public void loginThroughWebViewRedirectStoresTokenAndProfile() throws Exception {
        LoginActivity activity = startLogin();
        WebView webView = activity.findViewById(R.id.web_view_login);
        assertTrue(shadowOf(webView).getLastLoadedUrl()
                .startsWith(EditorUtils.getBaseUrl() + "/oauth/authorize?response_type=code&client_id=fudeandroid"));

        String redirect = CloudSteps.signInOnPage(activity, "hanako@example.com", "secret", true);
        assertTrue(redirect.contains("?code="));
        CloudSteps.waitFor("the sync question after login",
                () -> activity.getString(R.string.message_login_sync).equals(latestMessage()));

        FudemameUserManager manager = FudemameUserManager.getInstance();
        assertTrue(manager.isLoggedIn(app));
        assertEquals("hanako@example.com", manager.getEmail());
        // The stored token is the server's token of that user, and the stored profile is reread.
        JSONObject me = new JSONObject(CloudSteps.call("GET", "/me", manager.getAccessToken(app), null));
        manager.loadProfile(app);
        assertEquals(me.getString("id"), manager.getUserId());
        assertEquals("hanako@example.com", manager.getEmail());
    }

    @Test
    public void refusedLoginShowsAccessDeniedAndStoresNothing() throws Exception {
        LoginActivity activity = startLogin();
        String redirect = CloudSteps.signInOnPage(activity, "jiro@example.com", "secret", false);
        assertTrue(redirect.contains("error=access_denied"));
        CloudSteps.waitFor("the access-denied message",
                () -> activity.getString(R.string.access_denied).equals(latestMessage()));
        assertFalse(FudemameUserManager.getInstance().isLoggedIn(app));
    }
}
