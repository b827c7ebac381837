/*
 * Fetches a URL with a plain GET on a background thread and hands the body text to an optional
 * listener on the UI thread. Set the listener before executing, and pass the URL as the first
 * execute argument.
 */
package jp.co.norlarel.mamedroid.fudemameapp.export;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends AsyncTask<String, Void, String> {


    /**
     * Optional; when it is null the result is dropped.
     */
    private ResultListener listener = null;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String urlString = params[0];
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader br = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // Two-second read and connect limits keep a slow server from stalling the task for
            // long.
            conn.setReadTimeout(2000);
            conn.setConnectTimeout(2000);
            conn.setRequestMethod("GET");
            conn.connect();

            final InputStream in = conn.getInputStream();
            String line;
            br = new BufferedReader(new InputStreamReader(in));

            // Lines are joined without separators, so a two-line body "a" then "b" becomes "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IO failure yields an empty string, which the listener cannot tell apart from an
            // empty body.
            return "";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface ResultListener {
        void onResult(String result);
    }
}
