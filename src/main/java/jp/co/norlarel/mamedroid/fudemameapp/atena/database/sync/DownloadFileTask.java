/*
 * Fetches one URL with an authenticated GET on the AsyncTask background thread, buffers the whole
 * body in memory, and passes the bytes and a small header JSON to the callback on the UI thread.
 * doInBackground ignores its varargs and works from the URL and token given to the constructor.
 * responseHeaders is written in the background and read in onPostExecute. The callback's error
 * argument is always null, so any failure shows up only as a null stream.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileTask extends AsyncTask<String, Integer, ByteArrayOutputStream> {

    @SuppressLint("StaticFieldLeak")
    protected Context context;
    DownloadCallback callback;
    private final String url;
    private final String token;
    private final ContentValues values;
    private JSONObject responseHeaders;

    public DownloadFileTask(Context context, String url, String token, ContentValues values, DownloadCallback callback) {
        super();
        this.context = context;
        this.url = url;
        this.token = token;
        this.values = values;
        this.callback = callback;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ByteArrayOutputStream doInBackground(String... voids) {
        return downloadToStream(url, token, values);
    }

    @Override
    protected void onPostExecute(ByteArrayOutputStream stream) {
        super.onPostExecute(stream);

        if (callback != null) {
            callback.onDownloaded(context, stream, responseHeaders, null);
        }
    }

    private ByteArrayOutputStream downloadToStream(String fileUrl, String token, ContentValues values) {
        Log.i("DownloadFile", "URL :" + fileUrl);
        // The token's value is never logged; only whether it is present.
        Log.i("DownloadFile", "Token :" + (token != null ? "***" : null));

        URL _url;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            _url = new URL(fileUrl);
            conn = (HttpURLConnection)
                    _url.openConnection();
            // The connect wait is capped at 5 seconds and each read at 10 seconds; hitting either
            // limit raises an IOException that is caught below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.connect();
            // Only a 200 response sets the input stream, so every other status ends in a null
            // result.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                try {
                    // The header object is created only on success and carries just Content-Type
                    // here; Content-Length is added after the body is read.
                    responseHeaders = new JSONObject();
                    responseHeaders.put("Content-Type", conn.getContentType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        }

        // This covers a bad URL, a connect or IO failure, and any non-200 status.
        if (in == null) {
            return null;
        }

        int b;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();

            // Reads one byte at a time until read returns -1 at end of stream.
            b = in.read();
            while (b > -1) {
                output.write(b);
                b = in.read();
            }

            output.flush();

            // This value is the number of bytes actually buffered, not the server's header.
            responseHeaders.put("Content-Length", output.size());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // On a read or JSON failure any partial data is discarded and the callback receives
            // null.
            output = null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output;
    }
}
