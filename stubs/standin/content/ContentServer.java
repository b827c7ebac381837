/*
 * Stand-in for the content server (designs and illustrations) that ContentRepository, ImageLoader
 * and ImageDownloader read at EditorUtils.getContentsUrl() = <base URL>/contents/. On StandInHost:
 *   GET /contents/categories?keyword=K1,K2&year=Y  categories (JSON array) whose kind is one of the
 *       keywords and whose year is Y (else a keyword that is a year; with neither, any year)
 *   GET /contents/list?category=ID                 the category's contents (JSON array)
 *   GET /contents/thumbs/ID.png, designs/ID.zip, illusts/ID.png  the files they name
 * It holds a small set of data made for it: design templates (a package "ID/ID.json" with
 * "documentSetting" and "objects", and the PNGs it names; one with an empty photo frame) and
 * illustrations, all plain shapes drawn here. It keeps every request it is sent (requests()).
 */
package standin.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInHost;
import standin.StandInHttp;

public final class ContentServer implements HttpHandler {

    /** A colour at (x, y) of a w x h picture, as 0xAARRGGBB. */
    private interface Shape {
        int color(int x, int y, int w, int h);
    }

    private static final class Category {
        final String kind;
        final String year;
        final String name;
        final String title;
        final boolean locked;
        final List<JSONObject> contents = new ArrayList<>();

        Category(String kind, String year, String name, String title, boolean locked) {
            this.kind = kind;
            this.year = year;
            this.name = name;
            this.title = title;
            this.locked = locked;
        }
    }

    private static ContentServer instance;

    private final List<Category> categories = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    private ContentServer() {
        Category plain = category("c_id_year", "2022", "cat2022_plain", "シンプル", false);
        design(plain, "d2022_01", "v", circle(0xFFCC2222, 0xFFFFF4E0), "謹賀新年", 0xFFCC2222);
        design(plain, "d2022_02", "h", stripes(0xFF2266AA, 0xFFEFF6FF), "HAPPY NEW YEAR", 0xFF2266AA);
        design(plain, "d2022_03", "v", ring(0xFFCC6622, 0xFFFFF8F0), "写真で年賀", 0xFFCC6622, 150, 700, 500, 400);
        Category premium = category("c_id_year", "2022", "cat2022_premium", "プレミアム", true);
        design(premium, "d2022_p01", "v", diamond(0xFFD4A017, 0xFFFFFFF0), "賀正", 0xFF886600);
        Category plain2021 = category("c_id_year", "2021", "cat2021_plain", "シンプル", false);
        design(plain2021, "d2021_01", "v", ring(0xFF228844, 0xFFF0FFF0), "迎春", 0xFF228844);
        Category mourning = category("MochuBun", "2022", "mochu2022", "喪中", false);
        design(mourning, "m2022_01", "v", square(0xFF777777, 0xFFFFFFFF), "喪中につき", 0xFF333333);

        Category shapes = category("Illust", "2022", "illust2022_shapes", "図形", false);
        int[] colors = {0xFFCC2222, 0xFF2266AA, 0xFF228844, 0xFFD4A017, 0xFF8844AA};
        for (int i = 0; i < 10; i++) {
            int c = colors[i % colors.length];
            Shape shape = i % 4 == 0 ? circle(c, 0) : i % 4 == 1 ? square(c, 0) : i % 4 == 2 ? diamond(c, 0) : ring(c, 0);
            illust(shapes, String.format("i2022_%02d", i + 1), shape);
        }
        Category premiumIllust = category("Illust", "2022", "illust2022_premium", "プレミアム図形", true);
        illust(premiumIllust, "i2022_p01", ring(0xFFD4A017, 0));
        illust(premiumIllust, "i2022_p02", diamond(0xFFD4A017, 0));
        Category shapes2021 = category("Illust", "2021", "illust2021_shapes", "図形", false);
        illust(shapes2021, "i2021_01", stripes(0xFF228844, 0));
    }

    /** The server on StandInHost, started on first use. */
    public static synchronized ContentServer start() {
        if (instance == null) {
            instance = new ContentServer();
            StandInHost.get().createContext("/contents/", instance);
        } else {
            StandInHost.get();
        }
        return instance;
    }

    /** Every request received, as "path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/contents/".length());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = StandInHttp.parseForm(query);
        synchronized (this) {
            requests.add(path + (query == null ? "" : "?" + query));
        }
        try {
            if (path.equals("categories")) {
                StandInHttp.reply(exchange, 200, "application/json; charset=utf-8", categories(params).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("list")) {
                JSONArray list = null;
                for (Category category : categories) {
                    if (category.name.equals(params.get("category"))) {
                        list = new JSONArray(category.contents);
                    }
                }
                if (list == null) {
                    StandInHttp.reply(exchange, 404, null, new byte[0]);
                } else {
                    StandInHttp.reply(exchange, 200, "application/json; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (files.containsKey(path)) {
                StandInHttp.reply(exchange, 200, path.endsWith(".zip") ? "application/zip" : "image/png", files.get(path));
            } else {
                StandInHttp.reply(exchange, 404, null, new byte[0]);
            }
        } catch (JSONException e) {
            StandInHttp.reply(exchange, 500, null, new byte[0]);
        }
    }

    private JSONArray categories(Map<String, String> params) throws JSONException {
        List<String> keywords = Arrays.asList(params.getOrDefault("keyword", "").split(","));
        String year = params.getOrDefault("year", "");
        for (int i = 0; year.isEmpty() && i < keywords.size(); i++) {
            if (keywords.get(i).matches("[0-9]{4}")) {
                year = keywords.get(i);
            }
        }
        JSONArray array = new JSONArray();
        int order = 0;
        for (Category category : categories) {
            if (keywords.contains(category.kind) && (year.isEmpty() || year.equals(category.year))) {
                array.put(new JSONObject()
                        .put("name", category.name)
                        .put("title", category.title)
                        .put("description", category.kind + " " + category.year)
                        .put("order", ++order)
                        .put("visible", true)
                        .put("locked", category.locked)
                        .put("image", "thumbs/" + category.contents.get(0).getString("id") + ".png")
                        .put("skus", new JSONArray().put("IS_PURCHASED_Contents_" + category.year)));
            }
        }
        return array;
    }

    private Category category(String kind, String year, String name, String title, boolean locked) {
        Category category = new Category(kind, year, name, title, locked);
        categories.add(category);
        return category;
    }

    /**
     * A template: a background (locked), a mark of the same shape and a line of text; given a clip
     * (left, top, width, height), an empty photo frame there too.
     */
    private void design(Category category, String id, String orientation, Shape shape, String text, int color, int... frame) {
        boolean portrait = orientation.equals("v");
        int width = portrait ? 1000 : 1480;
        int height = portrait ? 1480 : 1000;
        try {
            JSONArray objects = new JSONArray()
                    .put(new JSONObject().put("type", "image").put("id", "bg").put("src", "bg.png")
                            .put("left", 0).put("top", 0).put("width", width).put("height", height)
                            .put("zIndex", 0).put("lockObject", true))
                    .put(new JSONObject().put("type", "image").put("id", "mark").put("src", "mark.png")
                            .put("left", width / 10).put("top", height / 10).put("width", 200).put("height", 200)
                            .put("zIndex", 1))
                    .put(new JSONObject().put("type", "text").put("id", "greeting").put("text", text)
                            .put("direction", orientation).put("fontFamily", "default").put("textAlign", "center")
                            .put("fill", String.format("#%06X", color & 0xFFFFFF))
                            .put("left", portrait ? 600 : 200).put("top", portrait ? 200 : 600)
                            .put("width", portrait ? 250 : 1080).put("height", portrait ? 1000 : 250)
                            .put("zIndex", 2));
            if (frame.length == 4) {
                objects.put(new JSONObject().put("type", "image").put("id", "photo").put("replaceable", true)
                        .put("left", frame[0]).put("top", frame[1]).put("width", frame[2]).put("height", frame[3])
                        .put("zIndex", 3));
            }
            String json = new JSONObject().put("documentSetting", orientation).put("objects", objects).toString();
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                entry(out, id + "/" + id + ".json", json.getBytes(StandardCharsets.UTF_8));
                entry(out, id + "/bg.png", png(width / 5, height / 5, shape));
                entry(out, id + "/mark.png", png(64, 64, shape));
            }
            files.put("designs/" + id + ".zip", zip.toByteArray());
            files.put("thumbs/" + id + ".png", png(portrait ? 100 : 148, portrait ? 148 : 100, shape));
            category.contents.add(new JSONObject().put("id", id).put("contentPath", "designs/" + id + ".zip")
                    .put("imageKey", "thumbs/" + id + ".png").put("imageSource", id).put("imageVariant", "thumb")
                    .put("imageOption", 0));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void illust(Category category, String id, Shape shape) {
        files.put("illusts/" + id + ".png", png(128, 128, shape));
        files.put("thumbs/" + id + ".png", png(48, 48, shape));
        try {
            category.contents.add(new JSONObject().put("id", id).put("imagePath", "illusts/" + id + ".png")
                    .put("imageKey", "thumbs/" + id + ".png").put("imageSource", id).put("imageVariant", "thumb")
                    .put("imageOption", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void entry(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    // Shapes on a background colour (0 = transparent).

    private static Shape circle(final int color, final int background) {
        return (x, y, w, h) -> {
            double dx = x - w / 2.0, dy = y - h / 2.0, r = Math.min(w, h) * 0.4;
            return dx * dx + dy * dy <= r * r ? color : background;
        };
    }

    private static Shape ring(final int color, final int background) {
        return (x, y, w, h) -> {
            double dx = x - w / 2.0, dy = y - h / 2.0, r = Math.min(w, h) * 0.4, d = Math.sqrt(dx * dx + dy * dy);
            return d <= r && d >= r * 0.6 ? color : background;
        };
    }

    private static Shape square(final int color, final int background) {
        return (x, y, w, h) -> Math.abs(x - w / 2) < Math.min(w, h) * 0.35 && Math.abs(y - h / 2) < Math.min(w, h) * 0.35 ? color : background;
    }

    private static Shape diamond(final int color, final int background) {
        return (x, y, w, h) -> Math.abs(x - w / 2) + Math.abs(y - h / 2) < Math.min(w, h) * 0.45 ? color : background;
    }

    private static Shape stripes(final int color, final int background) {
        return (x, y, w, h) -> (y * 8 / Math.max(h, 1)) % 2 == 0 ? color : background;
    }

    /** The shape as a PNG (8-bit RGBA). */
    private static byte[] png(int width, int height, Shape shape) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int c = shape.color(x, y, width, height);
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
                raw.write(c >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        chunk(out, "IHDR", new byte[] {
                (byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height,
                8, 6, 0, 0, 0});
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
