/*
 * Posts a UTF-8 JSON body to a URL on a background thread and reports a short status string to a
 * callback on the UI thread. The execute call takes the URL and then the JSON as its two
 * arguments.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpPostTask extends AsyncTask<String, Void, String> {

    public interface ResultCallback {
        void onResult(String result);
    }

    private final WeakReference<Context> contextRef;
    private ResultCallback listener = null;

    public HttpPostTask(Context context, ResultCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.listener = callback;
    }


    @Override
    protected String doInBackground(String... params) {

        String url = params[0];
        String json = params[1];

        // This fallback stays when connecting or reading the response throws. A 200 reply gives
        // "result_ok", and any other code, such as 404, gives "status=404".
        String result = "result_failed";

        HttpURLConnection conn = null;

        try {
            URL endpoint = new URL(url);
            conn = (HttpURLConnection) endpoint.openConnection();

            conn.setRequestMethod("POST");
            // Redirects are not followed, so a 3xx reply is reported as its own status.
            conn.setInstanceFollowRedirects(false);
            conn.setDoOutput(true);
            conn.setReadTimeout(10_000);      // タイムアウトを10秒
            conn.setConnectTimeout(20_000);   // 接続タイムアウトを20秒

            // Write
            try (OutputStream os = conn.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Execution goes on to read the response code, which replaces this value whenever
                // that call succeeds.
                result = "result_post_failed";
            }

            // Response code を取得（エラー時は 4xx / 5xx）
            int status = conn.getResponseCode();
            result = (status == 200) ? "result_ok" : "status=" + status;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path once the connection has been opened.
            if (conn != null) conn.disconnect();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
