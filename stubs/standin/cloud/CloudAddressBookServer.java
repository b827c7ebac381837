/*
 * Stands in for the account (OAuth) server and the cloud address-book server that
 * api/http/ApiClient talks to, on StandInHost (127.0.0.1). It follows the paths and JSON
 * shapes written in ApiClient's class comment: it signs users in on its authorize page (an
 * unknown email is registered with the password given), issues codes and tokens, and keeps the
 * groups, contacts and pictures it is sent; every answer is made from what it keeps. Contacts
 * are deleted softly ("deleted": true) so that other clients learn of the deletion.
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInHost;
import standin.StandInHttp;

public class CloudAddressBookServer {

    private static final String CLIENT_ID = "fudeandroid";

    private static CloudAddressBookServer running;

    private String baseUrl;
    private long lastTime;

    // email -> user {"id","email","password"}
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    // code -> user id (one use)
    private final Map<String, String> codes = new HashMap<>();
    // access token -> user id; refresh token -> user id
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    // group id -> group (without "summary", which is counted on the way out)
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    // contact id -> contact
    private final Map<String, JSONObject> contacts = new LinkedHashMap<>();
    // picture id -> {"id","source","thumb_size","image_size","exif"} and its bytes and type
    private final Map<String, JSONObject> pictures = new LinkedHashMap<>();
    private final Map<String, byte[]> pictureBytes = new HashMap<>();
    private final Map<String, String> pictureTypes = new HashMap<>();

    /**
     * The server on StandInHost (started on first call), with the base-URL setting pointed at it.
     */
    public static synchronized CloudAddressBookServer start() {
        HttpServer host = StandInHost.get();
        if (running == null) {
            running = new CloudAddressBookServer();
            running.register(host, "http://127.0.0.1:" + host.getAddress().getPort());
        }
        return running;
    }

    /**
     * Serves this stand-in's paths on a server that another stand-in may share (one base URL).
     */
    public void register(HttpServer httpServer, String baseUrl) {
        this.baseUrl = baseUrl;
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        for (String path : new String[] {"/oauth/", "/me", "/time", "/groups", "/addresses/", "/batch", "/pictures"}) {
            httpServer.createContext(path, handler);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** One answer: status, content type and body. */
    private static class Reply {
        int status;
        String type;
        byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            JSONObject error = new JSONObject();
            try {
                error.put("error", message);
            } catch (JSONException ignored) {
            }
            return json(status, error);
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = StandInHttp.readBytes(exchange);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            synchronized (this) {
                if (path.startsWith("/oauth/")) {
                    reply = oauth(method, path, query, body);
                } else {
                    String userId = userOf(exchange.getRequestHeaders().getFirst("Authorization"));
                    if (path.startsWith("/pictures") && userId != null) {
                        reply = picture(method, path, userId, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    } else if (userId == null) {
                        reply = Reply.error(401, "invalid_token");
                    } else if (path.equals("/batch") && method.equals("POST")) {
                        reply = batch(userId, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    } else {
                        JSONObject json = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
                        reply = api(userId, method, path, query, json);
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            reply = Reply.error(400, e.toString());
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        StandInHttp.reply(exchange, reply.status, reply.type, reply.body);
    }

    // ---- account

    private Reply oauth(String method, String path, String query, byte[] body) throws JSONException {
        if (path.equals("/oauth/authorize") && method.equals("GET")) {
            Map<String, String> params = StandInHttp.parseForm(query);
            if (!CLIENT_ID.equals(params.get("client_id")) || !"code".equals(params.get("response_type"))) {
                return redirect("/oauth/callback?error=invalid_request");
            }
            return Reply.html("<html><body><form method=\"post\" action=\"/oauth/authorize\">"
                    + "<input name=\"email\"><input name=\"password\" type=\"password\">"
                    + "<input type=\"hidden\" name=\"client_id\" value=\"" + CLIENT_ID + "\">"
                    + "<button name=\"allow\" value=\"true\">Login</button>"
                    + "<button name=\"allow\" value=\"false\">Cancel</button></form></body></html>");
        }
        if (path.equals("/oauth/authorize") && method.equals("POST")) {
            Map<String, String> params = StandInHttp.parseForm(new String(body, StandardCharsets.UTF_8));
            String email = params.get("email");
            String password = params.get("password");
            if ("false".equals(params.get("allow")) || email == null || email.isEmpty() || password == null) {
                return redirect("/oauth/callback?error=access_denied");
            }
            JSONObject user = users.get(email);
            if (user == null) {
                user = new JSONObject();
                user.put("id", UUID.randomUUID().toString());
                user.put("email", email);
                user.put("password", password);
                users.put(email, user);
            } else if (!password.equals(user.getString("password"))) {
                return redirect("/oauth/callback?error=access_denied");
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, user.getString("id"));
            return redirect("/oauth/callback?code=" + code);
        }
        if (path.equals("/oauth/callback")) {
            return Reply.html("<html><body>" + (query != null && query.contains("code=") ? "OK" : "Error") + "</body></html>");
        }
        if (path.equals("/oauth/token") && method.equals("POST")) {
            Map<String, String> params = StandInHttp.parseForm(new String(body, StandardCharsets.UTF_8));
            String userId = null;
            if (!CLIENT_ID.equals(params.get("client_id"))) {
                return Reply.error(401, "invalid_client");
            }
            if ("authorization_code".equals(params.get("grant_type"))) {
                userId = codes.remove(params.get("code"));
            } else if ("refresh_token".equals(params.get("grant_type"))) {
                userId = refreshTokens.remove(params.get("refresh_token"));
                if (userId != null) {
                    accessTokens.values().remove(userId);
                }
            }
            if (userId == null) {
                return Reply.error(400, "invalid_grant");
            }
            String accessToken = UUID.randomUUID().toString();
            String refreshToken = UUID.randomUUID().toString();
            accessTokens.put(accessToken, userId);
            refreshTokens.put(refreshToken, userId);
            JSONObject token = new JSONObject();
            token.put("access_token", accessToken);
            token.put("refresh_token", refreshToken);
            token.put("token_type", "Bearer");
            token.put("expires_in", 3600);
            return Reply.json(200, token);
        }
        return Reply.error(404, "not found");
    }

    private Reply redirect(String pathAndQuery) {
        Reply reply = new Reply(302, null, new byte[0]);
        reply.location = baseUrl + pathAndQuery;
        return reply;
    }

    private String userOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return accessTokens.get(authorization.substring("Bearer ".length()));
    }

    private JSONObject userById(String userId) {
        for (JSONObject user : users.values()) {
            if (user.optString("id").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    // ---- address book

    private Reply batch(String userId, JSONObject batch) throws JSONException {
        JSONArray requests = batch.getJSONArray("requests");
        JSONArray answers = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            String uri = request.getString("uri");
            int q = uri.indexOf('?');
            Reply reply = api(userId, request.getString("method"), q < 0 ? uri : uri.substring(0, q),
                    q < 0 ? null : uri.substring(q + 1), request.optJSONObject("body"));
            JSONObject answer = new JSONObject();
            answer.put("uri", uri);
            answer.put("status", reply.status);
            JSONObject headers = new JSONObject();
            headers.put("Content-Type", reply.type);
            answer.put("headers", headers);
            String text = new String(reply.body, StandardCharsets.UTF_8);
            answer.put("body", text.isEmpty() ? "{}" : text);
            answers.put(answer);
        }
        return Reply.json(200, answers);
    }

    private Reply api(String userId, String method, String path, String query, JSONObject body) throws JSONException {
        String[] parts = path.substring(1).split("/");
        if (path.equals("/me") && method.equals("GET")) {
            JSONObject user = userById(userId);
            JSONObject profile = new JSONObject();
            profile.put("id", user.getString("id"));
            profile.put("email", user.getString("email"));
            return Reply.json(200, profile);
        }
        if (path.equals("/time") && method.equals("GET")) {
            return Reply.json(200, new JSONObject().put("time", now()));
        }
        if (parts[0].equals("groups")) {
            if (parts.length == 1 && method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (JSONObject group : groups.values()) {
                    if (member(group, userId) != null) {
                        list.put(withSummary(group));
                    }
                }
                return Reply.json(200, list);
            }
            if (parts.length == 1 && method.equals("POST")) {
                if (body == null || body.optString("name", "").trim().isEmpty()) {
                    return Reply.error(422, "name required");
                }
                JSONObject group = new JSONObject();
                group.put("id", UUID.randomUUID().toString());
                group.put("name", body.getString("name"));
                group.put("owner_id", userId);
                group.put("created_at", now());
                JSONObject owner = new JSONObject();
                owner.put("id", userId);
                owner.put("allow_edit_address", true);
                owner.put("allow_edit_group", true);
                group.put("users", new JSONArray().put(owner));
                group.put("external_ids", body.optJSONArray("external_ids") != null ? body.getJSONArray("external_ids") : new JSONArray());
                groups.put(group.getString("id"), group);
                return Reply.json(200, withSummary(group));
            }
            JSONObject group = groups.get(parts.length > 1 ? parts[1] : "");
            if (group == null || member(group, userId) == null) {
                return Reply.error(404, "group not found");
            }
            if (parts.length == 2 && method.equals("GET")) {
                return Reply.json(200, withSummary(group));
            }
            if (parts.length == 3 && parts[2].equals("addresses") && method.equals("GET")) {
                boolean includeDeleted = query != null && query.contains("include_deleted=true");
                JSONArray list = new JSONArray();
                for (JSONObject contact : contacts.values()) {
                    if (contact.getString("group_id").equals(group.getString("id"))
                            && (includeDeleted || !contact.optBoolean("deleted"))) {
                        list.put(contact);
                    }
                }
                return Reply.json(200, list);
            }
            if (parts.length == 3 && parts[2].equals("addresses") && method.equals("POST")) {
                if (!member(group, userId).optBoolean("allow_edit_address")) {
                    return Reply.error(403, "forbidden");
                }
                JSONObject contact = stored(body);
                contact.put("id", UUID.randomUUID().toString());
                contact.put("group_id", group.getString("id"));
                contacts.put(contact.getString("id"), contact);
                return Reply.json(200, contact);
            }
        }
        if (parts[0].equals("addresses") && parts.length == 2) {
            JSONObject contact = contacts.get(parts[1]);
            JSONObject group = contact != null ? groups.get(contact.getString("group_id")) : null;
            if (group == null || member(group, userId) == null) {
                return Reply.error(404, "address not found");
            }
            if (method.equals("GET")) {
                return Reply.json(200, contact);
            }
            if (!member(group, userId).optBoolean("allow_edit_address")) {
                return Reply.error(403, "forbidden");
            }
            if (method.equals("PUT")) {
                JSONObject updated = stored(body);
                updated.put("id", contact.getString("id"));
                updated.put("group_id", contact.getString("group_id"));
                contacts.put(contact.getString("id"), updated);
                return Reply.json(200, updated);
            }
            if (method.equals("DELETE")) {
                contact.put("deleted", true);
                contact.put("etag", UUID.randomUUID().toString());
                contact.put("updated_at", now());
                return Reply.json(200, new JSONObject());
            }
        }
        return Reply.error(404, "not found");
    }

    /** The contact as kept: what was sent, with a new etag and time and the pictures it names. */
    private JSONObject stored(JSONObject body) throws JSONException {
        JSONObject contact = body != null ? new JSONObject(body.toString()) : new JSONObject();
        contact.put("deleted", contact.optBoolean("deleted", false));
        contact.put("etag", UUID.randomUUID().toString());
        contact.put("updated_at", now());
        JSONArray sent = contact.optJSONArray("pictures");
        JSONArray kept = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject picture = pictures.get(sent.getJSONObject(i).optString("image"));
            if (picture != null) {
                kept.put(asContactPicture(picture));
            }
        }
        contact.put("pictures", kept);
        JSONObject face = contact.optJSONObject("face_picture");
        if (face != null) {
            JSONObject picture = pictures.get(face.optString("image"));
            contact.put("face_picture", picture != null ? asContactPicture(picture) : JSONObject.NULL);
        }
        return contact;
    }

    private static JSONObject asContactPicture(JSONObject picture) throws JSONException {
        JSONObject copy = new JSONObject(picture.toString());
        copy.put("image", copy.remove("id"));
        return copy;
    }

    private JSONObject withSummary(JSONObject group) throws JSONException {
        int count = 0;
        for (JSONObject contact : contacts.values()) {
            if (contact.getString("group_id").equals(group.getString("id")) && !contact.optBoolean("deleted")) {
                count++;
            }
        }
        JSONObject copy = new JSONObject(group.toString());
        copy.put("summary", new JSONObject().put("count", count));
        return copy;
    }

    private static JSONObject member(JSONObject group, String userId) throws JSONException {
        JSONArray members = group.getJSONArray("users");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("id").equals(userId)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- pictures

    private Reply picture(String method, String path, String userId, String contentType, byte[] body) throws JSONException {
        if (path.equals("/pictures") && method.equals("POST")) {
            String boundary = contentType != null && contentType.contains("boundary=")
                    ? contentType.substring(contentType.indexOf("boundary=") + 9) : null;
            byte[][] file = boundary != null ? filePart(body, boundary, "source") : null;
            if (file == null) {
                return Reply.error(422, "source required");
            }
            int[] size = imageSize(file[1]);
            if (size == null) {
                return Reply.error(422, "not an image");
            }
            String id = UUID.randomUUID().toString();
            double scale = Math.min(1.0, 240.0 / Math.max(size[0], size[1]));
            JSONObject picture = new JSONObject();
            picture.put("id", id);
            picture.put("source", baseUrl + "/pictures/" + id);
            picture.put("thumb_size", new JSONArray().put((int) Math.round(size[0] * scale)).put((int) Math.round(size[1] * scale)));
            picture.put("image_size", new JSONArray().put(size[0]).put(size[1]));
            picture.put("exif", new JSONObject().put("taken", JSONObject.NULL));
            pictures.put(id, picture);
            pictureBytes.put(id, file[1]);
            pictureTypes.put(id, new String(file[0], StandardCharsets.UTF_8));
            return Reply.json(200, picture);
        }
        String id = path.startsWith("/pictures/") ? path.substring("/pictures/".length()) : "";
        if (method.equals("GET") && pictureBytes.containsKey(id)) {
            return new Reply(200, pictureTypes.get(id), pictureBytes.get(id));
        }
        return Reply.error(404, "picture not found");
    }

    /** {content type, bytes} of the named part of a multipart body, or null. */
    private static byte[][] filePart(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = text.substring(start, headersEnd);
            if (headers.contains("name=\"" + name + "\"")) {
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        type = line.substring("content-type:".length()).trim();
                    }
                }
                return new byte[][] {type.getBytes(StandardCharsets.UTF_8),
                        text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)};
            }
            start = text.indexOf(delimiter, next + 2);
        }
        return null;
    }

    private static int[] imageSize(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image != null ? new int[] {image.getWidth(), image.getHeight()} : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- helpers

    /** Server time, UTC with milliseconds; each call gives a later time than the one before. */
    private String now() {
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
