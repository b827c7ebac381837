/*
 * Static helpers for the tracker's network traffic. createConnection sets shared headers,
 * one-minute-style timeouts from Constants and disables redirect following; openGetConnection and
 * openPostConnection build on it, and the POST variant writes its JSON body before returning.
 * readResponse then turns the reply into JSON, with a 302 reduced to its Location-key header, and
 * disconnects. Other members build Base64 data URLs, serialize objects to app-private files and
 * parse or format small values. Static state consists of two preset connection fields that replace
 * freshly opened connections when set, and a lazily created timestamp formatter.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerRequest {
	
    /**
     * When non-null, these are returned by the open methods whatever URL is passed.
     */
    private static HttpURLConnection httpConnection;
    private static HttpsURLConnection httpsConnection;

    /**
     * Created on the first formatTimestamp call and reused afterwards.
     */
    private static SimpleDateFormat dateFormat;

    protected static HttpURLConnection openGetConnection(String url) throws IOException {
        HttpURLConnection urlConnection = createConnection(url);
        urlConnection.setRequestMethod("GET");
        return urlConnection;
    }

    protected static HttpURLConnection openHttpConnection(URL url) throws IOException {
        return (httpConnection == null) ? (HttpURLConnection) url.openConnection() : httpConnection;
    }

    private static HttpsURLConnection openHttpsConnection(URL url) throws IOException {
        return (httpsConnection == null) ? (HttpsURLConnection) url.openConnection() : httpsConnection;
    }

    static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Returns null and logs an error when the text is not a six-digit year and month.
     */
    static Date parseYearMonth(String str) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        try {
            return dateFormat.parse(str);
        }
        catch (ParseException e) {
            getLogger().logError("YearMonth parse exception. e=" + e);
            return null;
        }
    }

    public static String getYearMonth() {
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        return dateFormat.format(cal.getTime());
    }

    public static int objectHash(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    public static int stringHash(String o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * Mode 0 maps to "start", mode 1 to "active", and any other value to "".
     */
    public static String toActionName(int advertisingMode) {
        if (advertisingMode == 0) {
            return "start";
        }
        else if (advertisingMode == 1) {
            return "active";
        }
        return "";
    }

    /**
     * A null object, a missing key or a JSONException all yield "".
     */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null) { return ""; }
        try {
            return json.has(key) ? json.getString(key) : "";
        }
        catch (JSONException e) {
            getLogger().logWarning(ErrorCode.ERROR_FILE_OPEN);
            return "";
        }
    }

    /**
     * String concatenation turns null into "null", which fails to parse, so the result is 0.
     * Example: "42" gives 42 and "4.2" gives 0.
     */
    static int toInt(Object value) {
        try { return Integer.parseInt("" + value); } catch (Exception e) { return 0; }
    }

    static long toLong(Object value) {
        try { return Long.parseLong("" + value); } catch (Exception e) { return 0; }
    }

    /**
     * Integer division truncates: 2047 gives "1", and non-numeric input gives "0".
     */
    static String toKilobytes(Object value) {
        return "" + (toLong(value) / 1024L);
    }

    /**
     * Returns null when the file is missing, unreadable or of another class; all failures are
     * swallowed or only logged.
     */
    static <T> T readObject(Context context, String name, String loggerName, Class<T> clazz) {
        Object result = null;
        Closeable closeable = null;
        try {
            InputStream inputStream = context.openFileInput(name);
            BufferedInputStream in = new BufferedInputStream(inputStream);
            closeable = in;
            // closeable is moved to each outer wrapper as soon as it exists, so if the
            // ObjectInputStream header read throws, the buffered stream is still closed.
            ObjectInputStream readFile = new ObjectInputStream(in);
            closeable = readFile;
            try {
                result = clazz.cast(readFile.readObject());
            }
            catch (Exception e) {
                getLogger().logWarning(ErrorCode.ERROR_FILE_READ);
            }
        }
        catch (Exception ignored) {}
        finally {
            if (closeable != null) {
                try {
                    closeable.close();
                }
                catch (Exception e) {
                    getLogger().logWarning(ErrorCode.ERROR_FILE_CLOSE);
                }
            }
        }
        return (T) result;
    }

    static <T> void writeObject(final T o, Context context, String name, String loggerName) {
        Closeable closeable = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name.
            OutputStream outputStream = context.openFileOutput(name, 0);
            BufferedOutputStream out = new BufferedOutputStream(outputStream);
            closeable = out;
            ObjectOutputStream writeFile = new ObjectOutputStream(out);
            closeable = writeFile;
            try {
                writeFile.writeObject(o);
            }
            catch (NotSerializableException e2) {
                getLogger().logWarning(ErrorCode.ERROR_FILE_WRITE);
            }
        }
        catch (Exception ignored) {}
        finally {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    getLogger().logWarning(ErrorCode.ERROR_FILE_CLOSE);
                }
            }
        }
    }

    /**
     * Example output shape: date, 'T', time with milliseconds, then a zone offset such as +0000.
     */
    static String formatTimestamp(long timestamp) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
        return dateFormat.format(timestamp);
    }

    /**
     * The fields are joined like a query string, Base64-encoded (DEFAULT adds a trailing newline,
     * which becomes %0A), URL-encoded, and placed in a single data parameter. A null deviceInfo
     * yields the bare init URL, and a failed encoding leaves an empty data value.
     */
    static Uri buildAdUri(boolean didLaunch, DeviceInfo deviceInfo) {
        Uri uri = Uri.parse(Constants.initUrl);

        if (deviceInfo == null) { return uri; }

        StringBuilder data = new StringBuilder();
        data.append("ad=").append(urlEncode(didLaunch ? "startup" : "open"));
        data.append("&apptoken=").append(urlEncode(Tracker.appToken));
        data.append("&uid=").append(urlEncode(Tracker.uid));
        data.append("&adid=").append(urlEncode(deviceInfo.advertisingId));
        data.append("&tid=").append(urlEncode(deviceInfo.androidId));

        String query = "?data=";
        try {
            query += urlEncode(Base64.encodeToString(data.toString().getBytes(), Base64.DEFAULT));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            uri = Uri.parse(Constants.initUrl + query);
        }
        catch (Exception e) {
            e.printStackTrace();
            uri = Uri.parse(Constants.initUrl);
        }

        return uri;
    }

    /**
     * Same data encoding as buildAdUri, but with trackId as tid, no advertising ID, and a plain
     * string result.
     */
    static String buildTrackingUrl(boolean didLaunch, String trackId) {
     	Uri uri = Uri.parse(Constants.noticeUrl);

        StringBuilder data = new StringBuilder();
        data.append("ad=").append(urlEncode(didLaunch ? "startup" : "open"));
        data.append("&apptoken=").append(urlEncode(Tracker.appToken));
        data.append("&uid=").append(urlEncode(Tracker.uid));
        data.append("&tid=").append(urlEncode(trackId));

        String query = "?data=";
        try {
            query += urlEncode(Base64.encodeToString(data.toString().getBytes(), Base64.DEFAULT));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return Constants.noticeUrl + query;
    }

    /**
     * A 302 reply returns a JSON object holding only the first Location-key header value, or "" if
     * that header is absent. Replies of 400 or above are read from the error stream. A missing
     * stream, an empty body or unparseable JSON returns null. A non-200 code or missing result key
     * is only logged and the JSON is still returned. The connection is disconnected on every path,
     * including exceptions.
     */
    static JSONObject readResponse(HttpURLConnection conn) throws IOException, JSONException {
        StringBuilder builder = new StringBuilder();
        Logger log = getLogger();

        try {
			int resCode = conn.getResponseCode();
			if (resCode == 302) {
				conn.getHeaderFields();

				Iterator it = conn.getHeaderFields().entrySet().iterator();
				String value = "";
				while(it.hasNext())
				{
					Map.Entry pair = (Map.Entry)it.next();
					// The header map can contain a null key for the status line;
					// equalsIgnoreCase(null) is false, so that entry is skipped.
					if(Constants.locationKey.equalsIgnoreCase((String) pair.getKey()))
					{
						value = ((List) pair.getValue()).get(0) + "";
					}
				}

				JSONObject json = new JSONObject();
				json.put(Constants.locationKey, value);
				return json;
			}
			InputStream inputStream;
			if (resCode >= 400) {
                inputStream = conn.getErrorStream();
            }
			else {
				inputStream = conn.getInputStream();
			}

			if (inputStream == null) {
				log.logWarning("https response empty");
				return null;
			}
			InputStreamReader isReader = new InputStreamReader(inputStream);
			BufferedReader bReader = new BufferedReader(isReader);
			String line;
			// readLine drops line breaks, so a multi-line body is joined into one string before
			// parsing.
			while ((line = bReader.readLine()) != null) {
				builder.append(line);
			}
			String jsonStr = builder.toString();
			if (isEmpty(jsonStr)) {
                log.logWarning("https response empty");
				return null;
			}
			// parse json
			JSONObject json = null;

			try {
				json = new JSONObject(jsonStr);
            }
            catch (JSONException e) {
                log.logError(ErrorCode.ERROR_RESPONSE_PARSE);
			}
			if (json == null) { return null; }
			String result = json.optString(Constants.resultKey, null);
			if (result == null || resCode != 200) {
                log.logError(ErrorCode.ERROR_RESPONSE_CODE);
			}
			return json;
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
    }

    private static JSONObject toJsonObject(Map<String, String> values) throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Null or empty parameter values are stored as "" rather than omitted.
            String value = isEmpty(entry.getValue()) ? "" : entry.getValue();
            object.put(entry.getKey(), value);
        }
        return object;
    }

    static String buildActionsPayload(Context context, List<LogEntry> actions) throws JSONException {
        JSONArray array = new JSONArray();
        for (LogEntry action : actions) {
            Map<String, String> values = action.getParameters();
            // Each entry gets the current session id, overriding any sessionid already in its
            // parameters.
            values.put("sessionid", Prefs.getSessionId(context));
            array.put(toJsonObject(values));
        }
        return array.toString();
    }

    /**
     * Because the body is written here, the connection is already sent when this returns; the
     * caller reads the reply, for example through readResponse.
     */
    static HttpURLConnection openPostConnection(String url, String postData) throws IOException {
        HttpURLConnection conn = createConnection(url);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Type", "application/json");
        // Length is taken from the same UTF-8 bytes that are written below.
        byte[] postBytes = postData.getBytes(Constants.charsetUtf8);
        String postLength = "" + Integer.toString(postBytes.length);
        conn.setRequestProperty("Content-Length", postLength);
        conn.setRequestProperty("User-Agent", "runscope/0.1");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);

        DataOutputStream wr;
        wr = new DataOutputStream(conn.getOutputStream());
        wr.write(postBytes);
        wr.flush();
        wr.close();
        return conn;
    }

    /**
     * null and "" both encode to "", so a missing field still appears as an empty parameter.
     */
    private static String urlEncode(String str) {
        try {
            return URLEncoder.encode(isEmpty(str) ? "" : str, Constants.charsetUtf8);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace(); }
        return "";
    }

    private static Logger getLogger() {
        return Tracker.getInstance().getLogger();
    }

    private static HttpURLConnection createConnection(String urlString) throws IOException {
        // A null or empty string becomes new URL(""), which throws MalformedURLException, an
        // IOException.
        String url = isEmpty(urlString) ? "" : urlString;
        URL urlObject = new URL(url);
        HttpURLConnection urlConnection;

        // The scheme prefix selects the HTTPS or HTTP opener.
        if (url.startsWith("https")) {
            urlConnection = openHttpsConnection(urlObject);
        } else {
            urlConnection = openHttpConnection(urlObject);
        }

        urlConnection.setRequestProperty("Client-SDK", Constants.sdkVersion);
        urlConnection.setConnectTimeout(Constants.minuteMs);
        urlConnection.setReadTimeout(Constants.minuteMs);
        // Redirects are not followed so that readResponse can see a 302 and extract its Location
        // header.
        urlConnection.setInstanceFollowRedirects(false);
        return urlConnection;
    }

}
