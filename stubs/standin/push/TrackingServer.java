package standin.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInHttp;

/**
 * Stand-in for the install-tracking server of app.network.Tracker (paths under /sb/app/):
 * <ul>
 * <li>GET notice?data=BASE64: the first-launch query (ad, apptoken, uid, tid). Answers
 * {"result":"0","opened":N,"month":"yyyyMM"}, where opened is 1 once that tid has passed the
 * browser sign-in (init) and 0 before; without apptoken, uid or tid it answers result "1".</li>
 * <li>GET init?data=BASE64: the browser sign-in. It marks the tid as opened, makes a session and
 * redirects (302) to the app's return address with service=1, result=0, sessionid and mopoa.</li>
 * <li>POST log: a JSON array of event objects (ad "start" or "active", ...). It keeps each and
 * answers {"result":"0"}; a body that is not a JSON array answers {"result":"1"} with 400.</li>
 * </ul>
 */
public final class TrackingServer implements HttpHandler {
    private final List<Map<String, String>> notices = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> sessionsByTid = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/notice")) {
            handleNotice(exchange);
        } else if (path.endsWith("/init")) {
            handleInit(exchange);
        } else if (path.endsWith("/log")) {
            handleLog(exchange);
        } else {
            StandInHttp.reply(exchange, 404, "application/json", "{\"result\":\"1\"}");
        }
    }

    /** The ad/apptoken/uid/tid form inside the Base64 "data" query parameter. */
    private static Map<String, String> decodeData(HttpExchange exchange) {
        String data = StandInHttp.parseForm(exchange.getRequestURI().getRawQuery()).get("data");
        if (data == null) {
            return new HashMap<>();
        }
        String form = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        return StandInHttp.parseForm(form);
    }

    private void handleNotice(HttpExchange exchange) throws IOException {
        Map<String, String> query = decodeData(exchange);
        String tid = query.get("tid");
        boolean valid = !StandInHttp.isEmpty(query.get("apptoken")) && !StandInHttp.isEmpty(query.get("uid")) && !StandInHttp.isEmpty(tid);
        int opened;
        synchronized (this) {
            notices.add(query);
            opened = sessionsByTid.containsKey(tid) ? 1 : 0;
            notifyAll();
        }
        if (!valid) {
            StandInHttp.reply(exchange, 400, "application/json", "{\"result\":\"1\"}");
            return;
        }
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        StandInHttp.reply(exchange, 200, "application/json",
                "{\"result\":\"0\",\"opened\":\"" + opened + "\",\"month\":\"" + month + "\"}");
    }

    private void handleInit(HttpExchange exchange) throws IOException {
        Map<String, String> query = decodeData(exchange);
        String tid = query.get("tid");
        if (StandInHttp.isEmpty(tid)) {
            StandInHttp.reply(exchange, 400, "text/plain", "missing tid");
            return;
        }
        String session;
        synchronized (this) {
            session = sessionsByTid.get(tid);
            if (session == null) {
                session = UUID.randomUUID().toString();
                sessionsByTid.put(tid, session);
            }
        }
        exchange.getResponseHeaders().set("Location",
                "sdk-host.example://auth?service=1&result=0&sessionid=" + session + "&mopoa=" + session.hashCode());
        StandInHttp.reply(exchange, 302, null, "");
    }

    private void handleLog(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInHttp.reply(exchange, 405, "application/json", "{\"result\":\"1\"}");
            return;
        }
        JSONArray array;
        try {
            array = new JSONArray(StandInHttp.readBody(exchange));
        } catch (JSONException e) {
            StandInHttp.reply(exchange, 400, "application/json", "{\"result\":\"1\"}");
            return;
        }
        synchronized (this) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.optJSONObject(i);
                if (event != null) {
                    events.add(event);
                }
            }
            notifyAll();
        }
        StandInHttp.reply(exchange, 200, "application/json", "{\"result\":\"0\"}");
    }

    /** The decoded first-launch queries received, oldest first. */
    public synchronized List<Map<String, String>> getNotices() {
        return new ArrayList<>(notices);
    }

    /** The logged events received, oldest first. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** Waits up to timeoutMs until an event with this "ad" value has arrived; null if none came. */
    public synchronized JSONObject awaitEvent(String ad, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (JSONObject event : events) {
                if (ad.equals(event.optString("ad"))) {
                    return event;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }
}
