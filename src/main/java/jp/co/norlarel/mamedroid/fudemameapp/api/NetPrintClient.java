/*
 * Talks to the net-print service with plain HttpURLConnection POSTs. Each public call starts one
 * worker thread, which does its blocking requests and then hands a single result to the main
 * thread through handler. The uid from login feeds authenticate, and the uid plus the auth token
 * feed uploadPhotos, which posts every file and then the order request. Failures never reach the
 * listeners as exceptions: they are printed and turned into empty strings or false. The cancelled
 * flag and the current connection are shared between the worker threads and cancel(), which is why
 * both are volatile.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * The net-print service: login, authentication of an order and upload of its image files, over
 * EditorUtils.getBaseUrl() (login, upload, order) and the authentication URL that the caller
 * passes (EditorUtils.getPrintAuthUrl or getConvAuthUrl).
 * - POST /netprint/login (id, password) answers {"uid"} or {"error": E001 unknown id, E002 wrong
 *   password, E003 missing id or password}.
 * - POST authUrl (uid) answers {"auth"}, a token for one order.
 * - POST /netprint/upload?auth=&uid=&paper=&name= with a file's bytes keeps the file for the order.
 * - POST /netprint/order?auth=&uid=&paper= answers {"url"}, the page where the order is completed.
 * Each call runs on its own thread; the listeners are called on the main thread. After cancel()
 * only UploadListener.onCancel may follow.
 */
public class NetPrintClient {

    public interface LoginListener {
        void onResult(String uid, String errCode);
    }

    public interface AuthListener {
        /** The token, "" when authentication failed. */
        void onResult(String auth);
    }

    public interface UploadListener {
        /** The order page's URL and true, or "" and false. */
        void onResult(String url, boolean result);
        void onProgress(int current, int total);
        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoginListener loginListener = null;
    private AuthListener authListener = null;
    private UploadListener uploadListener = null;
    /**
     * Only cancel() sets it, and nothing clears it, so a cancelled client stays silent for every
     * later login and authenticate; a new attempt needs a new instance.
     */
    private volatile boolean cancelled = false;
    /**
     * The connection a worker is using right now, set and cleared by post(url, body), so cancel()
     * can break off a blocking request from another thread.
     */
    private volatile HttpURLConnection connection = null;

    public NetPrintClient(Context context) {
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public void setAuthListener(AuthListener listener) {
        this.authListener = listener;
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    public void cancel() {
        cancelled = true;
        // Copied to a local first because the worker may null the field in post's finally block
        // between the check and the disconnect.
        HttpURLConnection con = connection;
        if (con != null) {
            con.disconnect();
        }
    }

    public void login(final String id, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both stay empty when the request or the JSON parse fails, so a failed request
                // reaches the listener as ("", "").
                String uid = "";
                String error = "";
                try {
                    JSONObject answer = post(EditorUtils.getBaseUrl() + "/netprint/login",
                            form("id", id, "password", password));
                    // optString yields "" for a missing key, so a successful login gives an empty
                    // error and a rejected one gives an empty uid.
                    uid = answer.optString("uid");
                    error = answer.optString("error");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String resultUid = uid;
                final String resultError = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the callback runs, so a cancel() that
                        // lands after the request but before delivery still suppresses it.
                        if (!cancelled && loginListener != null) {
                            loginListener.onResult(resultUid, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    public void authenticate(final String uid, final String authUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Left empty on any failure, which is the listener's sign that authentication
                // failed.
                String auth = "";
                try {
                    auth = post(authUrl, form("uid", uid)).optString("auth");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = auth;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && authListener != null) {
                            authListener.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void uploadPhotos(final String auth, final String uid, final List<String> files, final String paper) {
        // Copied on the caller's thread so later changes to the caller's list affect neither the
        // upload loop nor the total passed to onProgress.
        final List<String> paths = new ArrayList<>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                try {
                    // Built once and reused for every file and for the order, so all requests
                    // carry the same auth, uid and paper; only name differs per file.
                    String query = "?auth=" + encode(auth) + "&uid=" + encode(uid) + "&paper=" + encode(paper);
                    // The cancel check stops the loop before the next file; a request already
                    // running is broken off by cancel()'s disconnect, and its exception lands in
                    // the catch below.
                    for (int i = 0; i < paths.size() && !cancelled; i++) {
                        File file = new File(paths.get(i));
                        JSONObject answer = post(EditorUtils.getBaseUrl() + "/netprint/upload" + query + "&name=" + encode(file.getName()),
                                read(new FileInputStream(file)));
                        // A non-empty error in any upload answer aborts the remaining files and
                        // the order, and the catch turns it into onResult("", false).
                        if (!answer.optString("error").isEmpty()) {
                            throw new Exception(answer.optString("error"));
                        }
                        // One-based count for progress: with three files the listener sees (1, 3),
                        // (2, 3), (3, 3), each after an upload finishes.
                        final int current = i + 1;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled && uploadListener != null) {
                                    uploadListener.onProgress(current, paths.size());
                                }
                            }
                        });
                    }
                    if (!cancelled) {
                        // The order has an empty body, so setFixedLengthStreamingMode gets 0; a
                        // missing url key yields "" and so a failed result.
                        url = post(EditorUtils.getBaseUrl() + "/netprint/order" + query, new byte[0]).optString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    url = "";
                }
                final String result = url;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadListener == null) {
                            return;
                        }
                        // Cancellation wins over the outcome: even if the order already answered a
                        // URL, a cancel before this runs reports only onCancel.
                        if (cancelled) {
                            uploadListener.onCancel();
                        } else {
                            uploadListener.onResult(result, !result.isEmpty());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Queues the runnable on the main looper, so every listener call runs on the main thread.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** POSTs the body and reads the JSON answer; an error status answers with its JSON too. */
    private JSONObject post(String url, byte[] body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Stored in the shared field before any I/O so cancel() can disconnect it while the write
        // or the read is blocking.
        connection = con;
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // Sends the body with a known Content-Length instead of buffering it; exactly
            // body.length bytes must be written.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            int status = con.getResponseCode();
            // Statuses from 400 up are read from the error stream so the service's {"error"}
            // answer still parses; getErrorStream can be null when there is no body, hence the
            // empty object below.
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            if (in == null) {
                return new JSONObject();
            }
            // A body that is not a JSON object throws JSONException, which each caller catches as
            // a failed call.
            return new JSONObject(new String(read(in), "UTF-8"));
        } finally {
            // Runs on success and on failure alike, so the shared field never keeps a finished
            // connection.
            con.disconnect();
            connection = null;
        }
    }

    /**
     * Takes key, value pairs in order and builds a urlencoded form; only the values are encoded,
     * and an odd trailing key is dropped by the i + 1 bound. Example: form("id", "a b",
     * "password", "x&y") gives id=a+b&password=x%26y.
     */
    private static byte[] form(String... pairs) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(pairs[i]).append('=').append(encode(pairs[i + 1]));
        }
        return builder.toString().getBytes("UTF-8");
    }

    /**
     * A null value encodes as "", so a missing uid or paper is sent as an empty parameter rather
     * than failing.
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Reads the stream to its end and always closes it, including the FileInputStream opened for
     * each upload.
     */
    private static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            EditorUtils.copyStream(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
