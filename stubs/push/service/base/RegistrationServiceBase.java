package push.service.base;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import d.a.a.a_2;
import d.a.a.b_2;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * Stand-in for the outside push SDK's registration service (no registry serves the SDK). Started
 * with an optional String extra "extraTerminalId", it registers the device's push token with the
 * push server (POST {base URL}/push/register, form fields app_id, app_key, app_name, token and
 * terminal_id) using the configuration that d.a.a.a_2 was prepared with, then calls
 * onRegistered or onRegistrationFailed, and onCompleted. The work runs on the service's own
 * worker thread.
 */
public abstract class RegistrationServiceBase extends IntentService {
    private static final String EXTRA_TERMINAL_ID = "extraTerminalId";

    public RegistrationServiceBase() {
        super("RegistrationServiceBase");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            b_2 config = a_2.getConfig();
            if (config == null) {
                throw new IllegalStateException("The push client is not prepared");
            }
            String terminalId = intent == null ? null : intent.getStringExtra(EXTRA_TERMINAL_ID);
            String form = "app_id=" + encode(config.getAppId())
                    + "&app_key=" + encode(config.getAppKey())
                    + "&app_name=" + encode(a_2.getAppName())
                    + "&token=" + encode(a_2.getToken())
                    + "&terminal_id=" + encode(terminalId);
            register(form);
            onRegistered();
        } catch (Exception e) {
            onRegistrationFailed(e);
        }
        onCompleted();
    }

    private static void register(String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(EditorUtils.getBaseUrl() + "/push/register").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Push registration failed: HTTP " + status + " " + readAll(connection.getErrorStream()));
            }
            readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    public abstract void onRegistered();

    public abstract void onRegistrationFailed(Exception exception);

    public abstract void onUnregistered();

    public abstract void onUnregistrationFailed(Exception exception);

    public abstract void onCompleted();
}
