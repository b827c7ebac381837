/*
 * Static steps shared by several Robolectric tests: starting the top screen, reaching the address
 * book and settings, reading the list's rows, performing the login page's browser part, and
 * calling the server directly. launcher builds OpeningActivity from a MAIN/LAUNCHER intent, and
 * the other navigation steps click its buttons and build the activity the click recorded. The
 * server steps share open, send and read, which issue HttpURLConnection requests against
 * EditorUtils.getBaseUrl(), so a server must answer there before they run. Both tokenFor and
 * signInOnPage post to /oauth/authorize; tokenFor then exchanges the code at /oauth/token. waitFor
 * keeps running the main looper so callbacks posted from other threads get delivered.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.OpeningActivity;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.FudemameUserManager;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Steps shared by the address-book, login and sync tests: the way from the launcher to the
 * address book and the settings, the browser's part of the login page, calls to the server as
 * another client (the web address book) makes them, and waiting on the main looper.
 */
public class CloudSteps {

    /** The top screen as the LAUNCHER intent starts it. */
    public static OpeningActivity launcher() {
        // setup() drives the activity through create, start and resume, so its views and listeners
        // exist on return.
        return Robolectric.buildActivity(OpeningActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The top screen's address-book button, then the list it starts. */
    public static ContactListActivity addressBookFromLauncher() {
        return launchAddressBook().get();
    }

    /** As addressBookFromLauncher, with the list's controller (to move it through its life cycle). */
    public static ActivityController<ContactListActivity> launchAddressBook() {
        OpeningActivity top = launcher();
        // The click does not start the list by itself: Robolectric only records the intent, which
        // is checked and then built with setup.
        top.findViewById(R.id.button_opening_address_book).performClick();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ContactListActivity> list = Robolectric.buildActivity(ContactListActivity.class, started).setup();
        // Runs the work the list posted to the main looper while starting, before callers read its
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The list's menu button, then one of the menu's buttons (add, import, sync). */
    public static void listMenu(ContactListActivity list, int button) {
        // Opens the floating menu first; the chosen button is then looked up in the same activity
        // and clicked.
        list.findViewById(R.id.btn_fab).performClick();
        list.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names the list shows, top to bottom (section headers left out). */
    public static List<String> listedNames(ContactListActivity list) {
        List<String> names = new ArrayList<>();
        // Rows without a display-name view, such as section headers, are skipped.
        for (View row : listRows(list)) {
            TextView name = row.findViewById(R.id.text_view_display_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The list's row that shows the name. */
    public static View listRow(ContactListActivity list, String name) {
        // Returns the first row whose text equals the name exactly, and throws an AssertionError
        // when none matches.
        for (View row : listRows(list)) {
            TextView text = row.findViewById(R.id.text_view_display_name);
            if (text != null && text.getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * A RecyclerView creates its child views only when laid out, so it is measured and laid out at
     * exactly 480×2000 first. Only rows that fit in that height exist as children, so a longer
     * list yields just its top rows.
     */
    private static List<View> listRows(ContactListActivity list) {
        RecyclerView rows = list.findViewById(R.id.recycler_view_address_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            views.add(rows.getChildAt(i));
        }
        return views;
    }

    /** The top screen's settings button: the settings over the top screen. */
    public static OpeningActivity settingsFromLauncher() {
        // Returns the top screen, because the settings are shown over it rather than in a new
        // activity.
        OpeningActivity top = launcher();
        top.findViewById(R.id.button_opening_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    /**
     * The app as an earlier login left it: the token the server gave for the user and the profile
     * fetched with it, stored as LoginActivity stores them.
     */
    public static void signedIn(Context context, String email, String password) throws Exception {
        FudemameUserManager manager = FudemameUserManager.getInstance();
        // The token comes from the server as another client gets it, wrapped in JSON under
        // "access_token" for saveAccessToken.
        manager.saveAccessToken(new JSONObject().put("access_token", tokenFor(email, password)), context);
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // still read.
        final boolean[] done = {false};
        manager.fetchUserProfile(context, new FudemameUserManager.SyncCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        waitFor("the profile", () -> done[0]);
    }

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Deadline 60 s from now, measured in wall-clock time.
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before every pass, so a condition that already holds skips the
        // loop but still gets the final idle.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs tasks already posted, and the short sleep gives background threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle delivers anything posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the WebView does with the login page: loads the URL LoginActivity gave it, sends the
     * form with the user's email and password (or the refusal), and loads the page the server redirects to, which
     * the activity's WebViewClient sees finish.
     */
    public static String signInOnPage(LoginActivity activity, String email, String password, boolean allow) throws Exception {
        WebView webView = activity.findViewById(R.id.web_view_login);
        ShadowWebView shadow = shadowOf(webView);
        // Requests the URL LoginActivity last loaded into the WebView and checks that it answers
        // 200; the page body is not read.
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        // The form carries the credentials and client id; allow=false sends the refusal instead of
        // the consent.
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&client_id=fudeandroid&allow=" + allow;
        HttpURLConnection post = open("POST", "/oauth/authorize", null);
        // Redirects are not followed, so the 302 and its Location header stay visible here.
        post.setInstanceFollowRedirects(false);
        send(post, "application/x-www-form-urlencoded", form);
        assertEquals(302, post.getResponseCode());
        String redirect = post.getHeaderField("Location");
        // Calls the activity's WebViewClient with started and finished for the redirect, as a
        // WebView would when loading it. The redirect is returned so the test can check it.
        shadow.getWebViewClient().onPageStarted(webView, redirect, null);
        shadow.getWebViewClient().onPageFinished(webView, redirect);
        return redirect;
    }

    /** A token for the user, as another client of the account server gets one. */
    public static String tokenFor(String email, String password) throws Exception {
        // The same authorize POST with allow=true; the 302's Location carries the authorization
        // code.
        HttpURLConnection post = open("POST", "/oauth/authorize", null);
        post.setInstanceFollowRedirects(false);
        send(post, "application/x-www-form-urlencoded", "email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8") + "&client_id=fudeandroid&allow=true");
        String location = post.getHeaderField("Location");
        // Takes everything after the first "code=", so the code must be the last parameter; for
        // "…/cb?code=abc" the result is "abc".
        String code = location.substring(location.indexOf("code=") + 5);
        HttpURLConnection token = open("POST", "/oauth/token", null);
        // Exchanges the code for a token; the token JSON is read as a whole and its access_token
        // returned.
        send(token, "application/x-www-form-urlencoded", "grant_type=authorization_code&code=" + code + "&client_id=fudeandroid");
        return new JSONObject(read(token)).getString("access_token");
    }

    /** One JSON call to the server; the answer's text. */
    public static String call(String method, String path, String token, JSONObject body) throws Exception {
        // A null token sends no Authorization header.
        HttpURLConnection connection = open(method, path, token);
        // With a null body nothing is written, so the request goes out with no body at all.
        if (body != null) {
            send(connection, "application/json; charset=utf-8", body.toString());
        }
        // Any status other than 200 fails the test, and the message names the method and path.
        assertEquals(method + " " + path, 200, connection.getResponseCode());
        return read(connection);
    }

    /** A picture uploaded as the web client uploads one (POST /pictures, part "source"). */
    public static JSONObject uploadPicture(String token, byte[] png) throws Exception {
        // The multipart body is written by hand: boundary "web", one part named "source" with a
        // PNG file name and type.
        HttpURLConnection connection = open("POST", "/pictures", token);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=web");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--web\r\nContent-Disposition: form-data; name=\"source\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png);
            // The closing boundary ends with "--", which ends the multipart body.
            out.write("\r\n--web--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new JSONObject(read(connection));
    }

    private static HttpURLConnection open(String method, String path, String token) throws Exception {
        // The base URL is read on every call, so a test may set it after the class is loaded, as
        // ContactEditActivityTest does in setUp.
        HttpURLConnection connection = (HttpURLConnection) new URL(EditorUtils.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        return connection;
    }

    private static void send(HttpURLConnection connection, String type, String body) throws Exception {
        // Output must be enabled before getOutputStream, and the body must be sent before any
        // response is read.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        // Closing the stream through try-with-resources ends the request body.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // Decoded only once the whole body is collected, so multi-byte UTF-8 characters split
        // across buffers stay intact.
        return out.toString("UTF-8");
    }
}
