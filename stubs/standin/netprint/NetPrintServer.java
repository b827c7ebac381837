/*
 * Stand-in for the net-print service (postcard net print and convenience-store print) that
 * api.NetPrintClient talks to, mounted on StandInHost under /netprint:
 * - POST /netprint/accounts (form id, password): opens an account, answers {"uid"}.
 * - POST /netprint/login (form id, password): {"uid"}, or {"error"}: E001 unknown id, E002 wrong
 *   password, E003 id or password missing.
 * - POST /netprint/auth/print, /netprint/auth/conv (form uid): {"auth"}, a token for one order of
 *   that kind; an unknown uid gets {"error":"E004"}.
 * - POST /netprint/upload?auth=&uid=&paper=&name= (the file's bytes): keeps the file for the token.
 * - POST /netprint/order?auth=&uid=&paper=: places the order from the files kept for the token and
 *   answers {"url"} of its page, /netprint/order?no=N&uid=U; without files it answers the user's
 *   order-history page, /netprint/history?uid=U. User ids are 4 characters; the pages end with them.
 * - GET /netprint/order?no=N, GET /netprint/history?uid=U: HTML pages of an order, of a user's orders.
 */
package standin.netprint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInHost;
import standin.StandInHttp;

public final class NetPrintServer implements HttpHandler {

    /** One placed order: its number, user, kind ("print" or "conv"), paper and files. */
    public static final class Order {
        public final int no;
        public final String uid;
        public final String kind;
        public final String paper;
        /** File name to bytes, in upload order. */
        public final Map<String, byte[]> files;

        Order(int no, String uid, String kind, String paper, Map<String, byte[]> files) {
            this.no = no;
            this.uid = uid;
            this.kind = kind;
            this.paper = paper;
            this.files = files;
        }
    }

    private static final class Account {
        final String uid;
        final String password;

        Account(String uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    private static NetPrintServer instance;

    private final Map<String, Account> accounts = new HashMap<>();
    /** Token to kind ("print", "conv"). */
    private final Map<String, String> tokenKinds = new HashMap<>();
    private final Map<String, String> tokenUids = new HashMap<>();
    private final Map<String, Map<String, byte[]>> pending = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private String baseUrl = "";

    private NetPrintServer() {
    }

    /** The server on StandInHost, started on first use. */
    public static synchronized NetPrintServer start() {
        if (instance == null) {
            instance = new NetPrintServer();
            instance.register(StandInHost.get());
        } else {
            StandInHost.get();
        }
        return instance;
    }

    /** Serves /netprint on a server that other stand-ins may share (one base URL). */
    public void register(HttpServer server) {
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/netprint", this);
    }

    /** Opens an account (or sets its password) and answers its user id. */
    public synchronized String addAccount(String id, String password) {
        Account account = accounts.get(id);
        String uid = account != null ? account.uid : String.format("%04d", accounts.size() + 1);
        accounts.put(id, new Account(uid, password));
        return uid;
    }

    /** The orders placed, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** Forgets accounts, tokens, files and orders. */
    public synchronized void clear() {
        accounts.clear();
        tokenKinds.clear();
        tokenUids.clear();
        pending.clear();
        orders.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StandInHttp.parseForm(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            byte[] body = StandInHttp.readBytes(exchange);
            synchronized (this) {
                if (post && path.equals("/netprint/accounts")) {
                    Map<String, String> form = StandInHttp.parseForm(new String(body, StandardCharsets.UTF_8));
                    json(exchange, 200, new JSONObject().put("uid", addAccount(form.get("id"), form.get("password"))));
                } else if (post && path.equals("/netprint/login")) {
                    login(exchange, StandInHttp.parseForm(new String(body, StandardCharsets.UTF_8)));
                } else if (post && (path.equals("/netprint/auth/print") || path.equals("/netprint/auth/conv"))) {
                    String uid = StandInHttp.parseForm(new String(body, StandardCharsets.UTF_8)).get("uid");
                    if (!hasUid(uid)) {
                        json(exchange, 401, new JSONObject().put("error", "E004"));
                        return;
                    }
                    String token = UUID.randomUUID().toString();
                    tokenKinds.put(token, path.endsWith("print") ? "print" : "conv");
                    tokenUids.put(token, uid);
                    pending.put(token, new LinkedHashMap<String, byte[]>());
                    json(exchange, 200, new JSONObject().put("auth", token));
                } else if (post && path.equals("/netprint/upload")) {
                    Map<String, byte[]> files = pending.get(query.get("auth"));
                    if (files == null || query.get("name") == null || query.get("name").isEmpty()) {
                        json(exchange, 401, new JSONObject().put("error", "E005"));
                        return;
                    }
                    files.put(query.get("name"), body);
                    json(exchange, 200, new JSONObject().put("count", files.size()));
                } else if (post && path.equals("/netprint/order")) {
                    String token = query.get("auth");
                    Map<String, byte[]> files = pending.remove(token);
                    if (files == null) {
                        json(exchange, 401, new JSONObject().put("error", "E005"));
                        return;
                    }
                    String uid = tokenUids.get(token);
                    if (files.isEmpty()) {
                        json(exchange, 200, new JSONObject().put("url", baseUrl + "/netprint/history?uid=" + uid));
                        return;
                    }
                    Order order = new Order(orders.size() + 1, uid, tokenKinds.get(token), query.get("paper"), files);
                    orders.add(order);
                    json(exchange, 200, new JSONObject().put("url", baseUrl + "/netprint/order?no=" + order.no + "&uid=" + uid));
                } else if (!post && path.equals("/netprint/order")) {
                    Order order = null;
                    for (Order o : orders) {
                        if (String.valueOf(o.no).equals(query.get("no"))) {
                            order = o;
                        }
                    }
                    if (order == null) {
                        html(exchange, 404, "<p>No such order</p>");
                        return;
                    }
                    StringBuilder page = new StringBuilder("<h1>Order " + order.no + "</h1><p>" + order.kind + " "
                            + order.paper + "</p><ul>");
                    for (String name : order.files.keySet()) {
                        page.append("<li>").append(name).append("</li>");
                    }
                    html(exchange, 200, page.append("</ul>").toString());
                } else if (!post && path.equals("/netprint/history")) {
                    StringBuilder page = new StringBuilder("<h1>Orders</h1><ul>");
                    for (Order o : orders) {
                        if (o.uid.equals(query.get("uid"))) {
                            page.append("<li>Order ").append(o.no).append(": ").append(o.files.size()).append(" files</li>");
                        }
                    }
                    html(exchange, 200, page.append("</ul>").toString());
                } else {
                    json(exchange, 404, new JSONObject().put("error", "not found"));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        String id = form.get("id");
        String password = form.get("password");
        if (id == null || id.isEmpty() || password == null || password.isEmpty()) {
            json(exchange, 200, new JSONObject().put("error", "E003"));
            return;
        }
        Account account = accounts.get(id);
        if (account == null) {
            json(exchange, 200, new JSONObject().put("error", "E001"));
        } else if (!account.password.equals(password)) {
            json(exchange, 200, new JSONObject().put("error", "E002"));
        } else {
            json(exchange, 200, new JSONObject().put("uid", account.uid));
        }
    }

    private boolean hasUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        StandInHttp.reply(exchange, status, "application/json; charset=utf-8", body.toString());
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        StandInHttp.reply(exchange, status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }
}
