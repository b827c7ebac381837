/*
 * Sends every cloud call through one private send(). send() opens an HttpURLConnection on a pooled
 * thread, writes the optional body and turns the reply into either a JSONArray of items or an
 * error object. The public methods only build the path, the token and the body. Batch calls wrap
 * one request object per contact into a single POST /batch, so the reply items line up with the
 * list by index. answer() then delivers one response per call on the main thread; because the
 * shared instance owns the thread pool, calls may run in parallel and finish in any order.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.ContactSyncPair;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.DownloadCallback;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync.DownloadFileTask;
import jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api.ApiResponseListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the cloud address-book server. Every URL is EditorUtils.getBaseUrl() plus the path
 * named at each call. Calls run on a background thread and answer on the main thread through
 * ApiResponseListener (see there for the error object).
 *
 * Rules for every call:
 * - "Authorization: Bearer TOKEN" is sent when a token is given.
 * - Request bodies are JSON ("application/json; charset=utf-8") unless said otherwise.
 * - A 2xx reply body that is a JSON array is handed over as it is, a JSON object as a one-item
 *   array, an empty body as an empty array. Any other status is an error.
 *
 * Paths:
 * - GET  /oauth/authorize?response_type=code&client_id=ID&scope=... (AUTHORIZE_URL, shown in the
 *   login WebView); the server ends on a page whose URL carries "?code=CODE".
 * - POST /oauth/token, form body grant_type=authorization_code&code=CODE&client_id=ID, or
 *   grant_type=refresh_token&refresh_token=TOKEN&client_id=ID
 *   -> {"access_token","refresh_token","token_type","expires_in"}
 * - GET  /me -> profile {"id","email",...}
 * - GET  /time -> {"time":"2020-01-01T00:00:00.000Z"} (server time, UTC; as UtcDate reads it)
 * - GET  /groups -> [group]; POST /groups {"name","external_ids":[{"id":"addressapp","client_id"}]}
 *   -> group; GET /groups/GROUP_ID -> group (404 when the group is gone)
 *   group = {"id","name","owner_id","created_at","users":[{"id","allow_edit_address",
 *   "allow_edit_group"}],"external_ids":[{"id","client_id"}],"summary":{"count"}}
 * - GET  /groups/GROUP_ID/addresses[?include_deleted=true] -> [contact] (contact JSON as
 *   AppContacts.toJson writes it: "id" = server id, "deleted" (always, true/false), "etag",
 *   "updated_at" (UTC text as in /time), "group_id",
 *   addresses, emails, telephones, weburls, joint_names, organization, pictures, face_picture,
 *   tags)
 * - POST /batch {"requests":[{"method","uri","body"}]} -> one item per request, in request order:
 *   {"uri","status","headers":{},"body":"<JSON text>"} ("headers" always present, body "{}" at
 *   least on success). The requests are: create POST /groups/GROUP_ID/addresses with the contact (reply: the stored
 *   contact with its new "id", "group_id", "etag", "updated_at"); update PUT /addresses/ID with the
 *   contact (reply: the stored contact with its new "etag"); delete DELETE /addresses/ID (no body).
 *   A user without allow_edit_address in the group gets status 403 for that item.
 * - GET  /zipcode?zip=ZIP (no token) -> [{"zip","name":[region, city, street]}]
 * - POST /pictures, multipart/form-data with the file in the named part (the callers use
 *   "source") -> {"id","source","thumb_size":[w,h],"image_size":[w,h],"exif":{"taken"}}
 * - GET  /pictures/IMAGE_ID -> the image bytes with their Content-Type
 */
public class ApiClient {

    /** Read from the base-URL setting when this class is loaded. */
    public static String AUTHORIZE_URL = EditorUtils.getBaseUrl() + "/oauth/authorize";
    /**
     * Sent as client_id in both token grants and as the client_id of a new group's external id.
     */
    public static final String CLIENT_ID = "fudeandroid";

    /**
     * Milliseconds, applied separately to connecting and to reading, so a stalled call ends after
     * about 15 s with an IOException that becomes an error object.
     */
    private static final int TIMEOUT = 15000;

    private static ApiClient instance;

    /**
     * A cached pool adds a thread whenever all are busy, so calls never wait for one another and
     * their answers arrive in no fixed order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily on first use; synchronizing on the class keeps two threads from creating two
     * instances with two pools.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void exchangeAuthCode(Context context, String code, ApiResponseListener listener) {
        // The code and the client id are urlencoded into the form body, and a null code is sent
        // empty; no token is passed, so no Authorization header goes out.
        String form = "grant_type=authorization_code&code=" + encode(code) + "&client_id=" + encode(CLIENT_ID);
        send("POST", "/oauth/token", null, "application/x-www-form-urlencoded", bytes(form), listener);
    }

    public void refreshToken(Context context, String refreshToken, ApiResponseListener listener) {
        String form = "grant_type=refresh_token&refresh_token=" + encode(refreshToken) + "&client_id=" + encode(CLIENT_ID);
        send("POST", "/oauth/token", null, "application/x-www-form-urlencoded", bytes(form), listener);
    }

    public void fetchProfile(Context context, String token, ApiResponseListener listener) {
        send("GET", "/me", token, null, null, listener);
    }

    public void fetchServerTime(Context context, String token, ApiResponseListener listener) {
        send("GET", "/time", token, null, null, listener);
    }

    public void fetchGroups(Context context, String token, ApiResponseListener listener) {
        send("GET", "/groups", token, null, null, listener);
    }

    public void createGroup(String name, Context context, String token, ApiResponseListener listener) throws JSONException {
        // The body becomes
        // {"name":NAME,"external_ids":[{"id":"addressapp","client_id":"fudeandroid"}]}; a
        // JSONException from building it is thrown to the caller before anything is sent.
        JSONObject externalId = new JSONObject();
        externalId.put("id", "addressapp");
        externalId.put("client_id", CLIENT_ID);
        JSONObject group = new JSONObject();
        group.put("name", name);
        group.put("external_ids", new JSONArray().put(externalId));
        send("POST", "/groups", token, JSON, bytes(group.toString()), listener);
    }

    public void fetchGroup(Context context, String groupId, String token, ApiResponseListener listener) {
        // groupId goes into the path unencoded, so it must already be fit for a URL path.
        send("GET", "/groups/" + groupId, token, null, null, listener);
    }

    public void fetchAddresses(Context context, String token, String groupId, boolean includeDeleted, ApiResponseListener listener) {
        send("GET", "/groups/" + groupId + "/addresses" + (includeDeleted ? "?include_deleted=true" : ""), token, null, null, listener);
    }

    public void batchCreate(Context context, String token, String groupId, List<AppContacts> contacts, ApiResponseListener listener) throws JSONException {
        JSONArray requests = new JSONArray();
        // One POST item per contact, in list order; an empty list still sends {"requests":[]}.
        for (AppContacts contact : contacts) {
            requests.put(batchRequest("POST", "/groups/" + groupId + "/addresses", contact.toJson(context)));
        }
        sendBatch(token, requests, listener);
    }

    public void batchUpdate(Context context, String token, List<ContactSyncPair> pairs, ApiResponseListener listener) throws JSONException {
        JSONArray requests = new JSONArray();
        for (ContactSyncPair pair : pairs) {
            // Only pair.updated is read: its contacts id names the resource, and toJsonUpdate
            // gives the body.
            requests.put(batchRequest("PUT", "/addresses/" + pair.updated.getContacts_id(), pair.updated.toJsonUpdate(context)));
        }
        sendBatch(token, requests, listener);
    }

    public void batchDelete(Context context, String token, List<AppContacts> contacts, ApiResponseListener listener) throws JSONException {
        JSONArray requests = new JSONArray();
        for (AppContacts contact : contacts) {
            // Delete items carry no body, so batchRequest leaves the body key out.
            requests.put(batchRequest("DELETE", "/addresses/" + contact.getContacts_id(), null));
        }
        sendBatch(token, requests, listener);
    }

    public void lookupZipcode(Context context, String zipcode, ApiResponseListener listener) {
        // Sent without a token; the zip code is urlencoded into the query.
        send("GET", "/zipcode?zip=" + encode(zipcode), null, null, null, listener);
    }

    /**
     * Downloads one picture (GET /pictures/IMAGE_ID) through DownloadFileTask; the contact id is
     * not part of the path.
     */
    public void uploadPhoto(final Context context, final String token, String contactServerId, String imageId, final DownloadCallback callback) {
        final String url = EditorUtils.getBaseUrl() + "/pictures/" + imageId;
        // The DownloadFileTask is built and started on the main thread, and its result goes to
        // callback rather than to an ApiResponseListener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new DownloadFileTask(context, url, token, null, callback).execute();
            }
        });
    }

    /**
     * Uploads the file at path as the multipart part partName (POST /pictures).
     */
    public void uploadTempPhoto(Context context, String token, String path, String partName, ApiResponseListener listener) {
        // The same boundary opens the file part and, followed by --, closes the body after the
        // file bytes.
        String boundary = "----fudeandroid" + System.currentTimeMillis();
        File file = new File(path);
        // The whole request, file included, is assembled in memory before send() runs, so memory
        // use grows with the file size.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Guessed from the file name alone; a name it does not recognise falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partName
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n"));
            InputStream in = new FileInputStream(file);
            try {
                EditorUtils.copyStream(in, body);
            } finally {
                in.close();
            }
            body.write(bytes("\r\n--" + boundary + "--\r\n"));
        } catch (IOException e) {
            answer(listener, null, errorOf(e));
            return;
        }
        send("POST", "/pictures", token, "multipart/form-data; boundary=" + boundary, body.toByteArray(), listener);
    }

    private static final String JSON = "application/json; charset=utf-8";

    private static JSONObject batchRequest(String method, String uri, JSONObject body) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("method", method);
        request.put("uri", uri);
        if (body != null) {
            request.put("body", body);
        }
        return request;
    }

    private void sendBatch(String token, JSONArray requests, ApiResponseListener listener) throws JSONException {
        JSONObject batch = new JSONObject();
        batch.put("requests", requests);
        send("POST", "/batch", token, JSON, bytes(batch.toString()), listener);
    }

    private void send(final String method, final String path, final String token, final String contentType, final byte[] body, final ApiResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray items = null;
                JSONObject error = null;
                HttpURLConnection conn = null;
                try {
                    // The base URL is read on every call, so unlike AUTHORIZE_URL, which was fixed
                    // at class load, a changed setting applies to the next request.
                    conn = (HttpURLConnection) new URL(EditorUtils.getBaseUrl() + path).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    conn.setRequestProperty("Accept", "application/json");
                    if (token != null) {
                        conn.setRequestProperty("Authorization", "Bearer " + token);
                    }
                    // With no body, nothing is written and no Content-Type is set, which is how
                    // the GET calls go out.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                    }
                    int status = conn.getResponseCode();
                    // Below 400 the reply is read from the input stream, from 400 up from the
                    // error stream; a missing error body reads as "".
                    String text = readText(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                    // Only 2xx counts as success; any other status, 3xx included, becomes
                    // {"status_code","body"} with the raw reply text.
                    if (status >= 200 && status < 300) {
                        items = toItems(text);
                    } else {
                        error = new JSONObject();
                        error.put("status_code", status);
                        error.put("body", text);
                    }
                } catch (IOException | JSONException e) {
                    items = null;
                    // Network failures, timeouts and JSON failures, including a 2xx body that does
                    // not parse, become {"error": text} with null items.
                    error = errorOf(e);
                } finally {
                    // conn stays null when building the URL or opening the connection fails, hence
                    // the check.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Reached for every handled outcome, so the listener hears back once per call.
                answer(listener, items, error);
            }
        });
    }

    private void answer(final ApiResponseListener listener, final JSONArray items, final JSONObject error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // listener is called without a null check, so every caller must pass one.
                listener.response(items, error);
            }
        });
    }

    /**
     * Example: a body of  {"id":"1"}  becomes [{"id":"1"}], "[]" stays [], and an empty or blank
     * body gives []; any other text, such as ok, throws JSONException.
     */
    private static JSONArray toItems(String text) throws JSONException {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return new JSONArray();
        }
        if (trimmed.startsWith("[")) {
            return new JSONArray(trimmed);
        }
        return new JSONArray().put(new JSONObject(trimmed));
    }

    private static JSONObject errorOf(Exception e) {
        JSONObject error = new JSONObject();
        try {
            // The error object holds only the exception's toString, its class name followed by its
            // message.
            error.put("error", e.toString());
        } catch (JSONException ignored) {
        }
        return error;
    }

    /**
     * Decodes the whole reply as UTF-8 and always closes the stream.
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            EditorUtils.copyStream(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static byte[] bytes(String text) {
        try {
            // UTF-8 is a charset every Java platform supports, so the catch only turns a checked
            // exception into an unchecked one.
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes the empty string; spaces become + and reserved characters become %XX,
            // as URLEncoder does for form data.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
