/*
 * Generic callback that receives a context, a typed item list and the raw response body JSON.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public interface ResponseListener<T> {
    void response(Context context, List<T> items, JSONObject responseBody);
}
