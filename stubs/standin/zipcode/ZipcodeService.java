package standin.zipcode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInHost;
import standin.StandInHttp;

/**
 * Stands in for the zip-code lookup service that api/http/ApiClient.lookupZipcode calls:
 * GET /zipcode?zip=Z answers [{"zip","name":[region, city, street]}] for every postal code of its
 * table that starts with the digits of Z (hyphens ignored, at least three digits), [] when none
 * does. It is a handler that is mounted on a stand-in HttpServer with register(server), so it can
 * share the one base URL with the cloud address-book stand-in; start() mounts it on StandInHost.
 */
public class ZipcodeService {

    // postal code -> region, city, street
    private static final Map<String, String[]> TABLE = new LinkedHashMap<>();

    static {
        TABLE.put("0600001", new String[] {"北海道", "札幌市中央区", "北一条西"});
        TABLE.put("1000001", new String[] {"東京都", "千代田区", "千代田"});
        TABLE.put("1000005", new String[] {"東京都", "千代田区", "丸の内"});
        TABLE.put("1600022", new String[] {"東京都", "新宿区", "新宿"});
        TABLE.put("2310023", new String[] {"神奈川県", "横浜市中区", "山下町"});
        TABLE.put("4600008", new String[] {"愛知県", "名古屋市中区", "栄"});
        TABLE.put("5300001", new String[] {"大阪府", "大阪市北区", "梅田"});
        TABLE.put("6008216", new String[] {"京都府", "京都市下京区", "東塩小路町"});
        TABLE.put("8100001", new String[] {"福岡県", "福岡市中央区", "天神"});
    }

    /** Serves GET /zipcode on the given server. */
    public static void register(HttpServer httpServer) {
        httpServer.createContext("/zipcode", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    private static boolean mounted;

    /**
     * Mounts the service on the shared StandInHost (once), which points the base-URL setting at
     * it, and returns that base URL.
     */
    public static synchronized String start() {
        HttpServer host = StandInHost.get();
        if (!mounted) {
            register(host);
            mounted = true;
        }
        return "http://127.0.0.1:" + host.getAddress().getPort();
    }

    /** The table's entries whose postal code starts with the digits of zip. */
    public static JSONArray lookup(String zip) {
        JSONArray found = new JSONArray();
        String digits = zip == null ? "" : zip.replace("-", "").trim();
        if (digits.length() < 3) {
            return found;
        }
        for (Map.Entry<String, String[]> entry : TABLE.entrySet()) {
            if (entry.getKey().startsWith(digits)) {
                JSONObject item = new JSONObject();
                try {
                    item.put("zip", entry.getKey());
                    item.put("name", new JSONArray(entry.getValue()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                found.put(item);
            }
        }
        return found;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"error\":\"method not allowed\"}";
        } else {
            body = lookup(StandInHttp.parseForm(exchange.getRequestURI().getRawQuery()).getOrDefault("zip", "")).toString();
        }
        StandInHttp.reply(exchange, status, "application/json; charset=utf-8", body);
    }
}
