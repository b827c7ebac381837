/*
 * A single callback carries both outcomes of a server call, so an implementation branches on
 * whether error is null before it reads items.
 */
package jp.co.norlarel.mamedroid.fudemameapp.common.cloud.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of one address-book server call, delivered on the main thread. On success error is null
 * and items holds the reply (a reply object comes as a one-item array); on failure items is null
 * and error holds "status_code" (the HTTP status) and "body", or only "error" when no answer came.
 */
public interface ApiResponseListener {
    void response(JSONArray items, JSONObject error);
}
