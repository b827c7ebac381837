/*
 * Base callback for a finished download, with a no-op body that callers override to get the bytes,
 * headers and error.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.content.Context;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class DownloadCallback {
    // data: ByteArrayOutputStream
    // headers: JSONObject
    public void onDownloaded(Context context, ByteArrayOutputStream data, JSONObject headers, JSONObject error) {
    }
}
