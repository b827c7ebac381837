package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Steps shared by the login and sync tests: the browser's part of the login page, calls to the
 * server as another client (the web address book) makes them, and waiting on the main looper.
 */
public class CloudSteps {

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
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
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&client_id=fudeandroid&allow=" + allow;
        HttpURLConnection post = open("POST", "/oauth/authorize", null);
        post.setInstanceFollowRedirects(false);
        send(post, "application/x-www-form-urlencoded", form);
        assertEquals(302, post.getResponseCode());
        String redirect = post.getHeaderField("Location");
        shadow.getWebViewClient().onPageStarted(webView, redirect, null);
        shadow.getWebViewClient().onPageFinished(webView, redirect);
        return redirect;
    }

    /** A token for the user, as another client of the account server gets one. */
    public static String tokenFor(String email, String password) throws Exception {
        HttpURLConnection post = open("POST", "/oauth/authorize", null);
        post.setInstanceFollowRedirects(false);
        send(post, "application/x-www-form-urlencoded", "email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8") + "&client_id=fudeandroid&allow=true");
        String location = post.getHeaderField("Location");
        String code = location.substring(location.indexOf("code=") + 5);
        HttpURLConnection token = open("POST", "/oauth/token", null);
        send(token, "application/x-www-form-urlencoded", "grant_type=authorization_code&code=" + code + "&client_id=fudeandroid");
        return new JSONObject(read(token)).getString("access_token");
    }

    /** One JSON call to the server; the answer's text. */
    public static String call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = open(method, path, token);
        if (body != null) {
            send(connection, "application/json; charset=utf-8", body.toString());
        }
        assertEquals(method + " " + path, 200, connection.getResponseCode());
        return read(connection);
    }

    /** A picture uploaded as the web client uploads one (POST /pictures, part "source"). */
    public static JSONObject uploadPicture(String token, byte[] png) throws Exception {
        HttpURLConnection connection = open("POST", "/pictures", token);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=web");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--web\r\nContent-Disposition: form-data; name=\"source\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png);
            out.write("\r\n--web--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new JSONObject(read(connection));
    }

    private static HttpURLConnection open(String method, String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(EditorUtils.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        return connection;
    }

    private static void send(HttpURLConnection connection, String type, String body) throws Exception {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
