/*
 * Stand-in for the notice-list server (お知らせ) that PushListLoader reads. On StandInHost, path
 * /notices: POST a JSON object {"title","url","date"} to add a notice (the date defaults to now,
 * as yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' in UTC); GET answers the notices held, as a JSON array.
 */
package standin.notice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandInHost;
import standin.StandInHttp;

public final class NoticeServer implements HttpHandler {

    private static NoticeServer instance;

    private final JSONArray notices = new JSONArray();

    private NoticeServer() {
    }

    /** The server on StandInHost, started on first use. */
    public static synchronized NoticeServer start() {
        if (instance == null) {
            instance = new NoticeServer();
            instance.register(StandInHost.get());
        } else {
            StandInHost.get();
        }
        return instance;
    }

    /** Serves /notices on a server that other stand-ins may share (one base URL). */
    public void register(HttpServer server) {
        server.createContext("/notices", this);
    }

    /** Holds one more notice; a null date is now. */
    public synchronized void add(String title, String url, String date) {
        if (date == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.format(new Date());
        }
        try {
            notices.put(new JSONObject().put("title", title).put("url", url).put("date", date));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Forgets every notice. */
    public synchronized void clear() {
        while (notices.length() > 0) {
            notices.remove(0);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONObject notice = new JSONObject(StandInHttp.readBody(exchange));
                add(notice.optString("title"), notice.optString("url"), notice.has("date") ? notice.getString("date") : null);
                status = 201;
                body = "{}";
            } catch (JSONException e) {
                status = 400;
                body = "{\"error\":\"bad notice\"}";
            }
        } else if ("GET".equals(exchange.getRequestMethod())) {
            synchronized (this) {
                body = notices.toString();
            }
            status = 200;
        } else {
            status = 405;
            body = "{}";
        }
        StandInHttp.reply(exchange, status, "application/json; charset=utf-8", body);
    }
}
