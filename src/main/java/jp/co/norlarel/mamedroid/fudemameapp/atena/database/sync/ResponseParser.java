/*
 * Unpacks a response envelope whose fields are status, headers and body. A status of 200 maps to
 * SUCCESS, 403 to ERROR_403, and anything else, including a missing status (read as -1), to NONE.
 * The headers object becomes a string map and stays empty when absent. The body string is parsed
 * as JSON only on success; otherwise it is wrapped as the value of an "error" key. Results are
 * read back through the getters after parse returns.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.database.sync;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    protected int status;
    protected HashMap<String, String> headers;
    protected JSONObject body;
    protected ResponseStatus responseStatus;

    public enum ResponseStatus {
        NONE, SUCCESS, ERROR_403
    }

    public JSONObject getBody() {
        return this.body;
    }

    public ResponseStatus getResponseStatus() {
        return this.responseStatus;
    }

    public void parse(JSONObject jsonObject) throws JSONException {

        String url = jsonObject.optString("uri", "");
        status = jsonObject.optInt("status", -1);

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                responseStatus = ResponseStatus.SUCCESS;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                responseStatus = ResponseStatus.ERROR_403;
                break;
            default:
                responseStatus = ResponseStatus.NONE;
        }

        JSONObject requestHeaderMap = jsonObject.optJSONObject("headers");

        GsonBuilder jsonHelper = new GsonBuilder();
        // Gson is built without HTML escaping, so characters such as < and & in header values are
        // not turned into escape sequences.
        jsonHelper.disableHtmlEscaping();
        Gson deserializer = jsonHelper.create();
        headers = new HashMap<>();
        // A missing "headers" key gives null from optJSONObject, and the map then stays empty.
        if (requestHeaderMap != null) {
            // The raw HashMap class is the target type, so Gson fills a plain map from the header
            // JSON.
            headers = deserializer.fromJson(requestHeaderMap.toString(), headers.getClass());
        }

        // getString throws JSONException when body is missing, and the exception propagates to the
        // caller.
        String json = jsonObject.getString("body");

        if (responseStatus == ResponseStatus.SUCCESS) {
            // On success a body that is not a JSON object also throws JSONException here.
            body = new JSONObject(json);
        } else {
            // For example, status 500 with body "Server error" gives {"error":"Server error"}.
            body = new JSONObject();
            body.put("error", json);
        }

        Log.d("DevTag", "Response BODY " + body.toString());
    }
}
