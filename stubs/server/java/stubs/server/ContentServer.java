/*
 * Stand-in for the app's content server (UrlBuilder.BASE_HOST, /baby/bb.php, /baby/v1/bb.php,
 * /baby/v1/bbdd.php) and its log hosts, which can't be had here. It answers on this machine from
 * the catalogue file stubs/server/resources/stubs/server/catalogue.json, computing each answer (lists
 * by id, paging, search by keyword, hot words, nav, recommend, related albums, lyric, the geturl
 * redirect), serves placeholder media (silent MP3 and solid-colour PNG that it generates, a 2-second
 * MP4 made here) and records the log and feedback requests so tests can read them.
 *
 * Start: ContentServer.start() (tests, start command) or `java stubs.server.ContentServer [port]`.
 * Point the app at it with -Dstory.host=<url> -Dstory.loghost=<url> (start() sets both properties
 * when they are unset).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ContentServer {

    /** One request as it arrived. */
    public static class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Recorded(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static HttpServer server;
    private static String baseUrl;
    private static JsonObject catalogue;
    private static final Map<Integer, JsonObject> items = new HashMap<>();
    private static final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
    private static volatile int failCode = 0;
    /** The audio every /media/audio/ address serves; its length is the filesize the lists give. */
    private static final byte[] SILENT_MP3 = silentMp3(2);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println("content server stand-in at " + start(port));
    }

    /** Starts on a free port; see start(int). */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    /**
     * Starts the server once (later calls return the same base URL) and sets the system
     * properties story.host and story.loghost to it when they are unset.
     */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return baseUrl;
        }
        loadCatalogue();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        if (System.getProperty("story.host") == null) {
            System.setProperty("story.host", baseUrl);
        }
        if (System.getProperty("story.loghost") == null) {
            System.setProperty("story.loghost", baseUrl);
        }
        return baseUrl;
    }

    /** Every request received since the last clear. */
    public static List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The log and feedback requests (log hosts, bblog.php, favorite/playlog types). */
    public static List<Recorded> logs() {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : requests()) {
            String type = r.params.get("type");
            if (!r.path.startsWith("/baby/") || r.path.equals("/baby/bblog.php")
                    || "favorite".equals(type) || "playlog".equals(type)) {
                if (!r.path.startsWith("/media/")) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public static void clearRequests() {
        requests.clear();
    }

    /** While code is non-zero, every content request (/baby/...) is answered with that status. */
    public static void setFailure(int code) {
        failCode = code;
    }

    // ---------------------------------------------------------------- catalogue

    private static void loadCatalogue() throws IOException {
        InputStream in = ContentServer.class.getResourceAsStream("/stubs/server/catalogue.json");
        if (in == null) {
            in = new java.io.FileInputStream("stubs/server/resources/stubs/server/catalogue.json");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        items.clear();
        for (JsonElement e : catalogue.getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject();
            items.put(o.get("id").getAsInt(), o);
        }
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    /** Copy of an item as the app reads it: media paths made absolute, catalogue-only keys dropped. */
    private static JsonObject out(JsonObject item) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (e.getKey().equals("children") || e.getKey().equals("lyric")) {
                continue;
            }
            o.add(e.getKey(), absolute(e.getValue()));
        }
        if (item.has("downurl") && item.get("downurl").getAsString().startsWith("/media/audio/")) {
            // the size of the file media() serves, which the app checks a download against
            o.addProperty("filesize", SILENT_MP3.length);
        }
        if (method(item) == 19) {
            // picture books: the app files their favourites under its picture books by this
            o.addProperty("ismusic", 5);
        }
        return o;
    }

    private static int method(JsonObject o) {
        return o.has("method") ? o.get("method").getAsInt() : 0;
    }

    /** A video album: method 15 with episodes (method 16) among its children. */
    private static boolean isAlbum(JsonObject o) {
        if (method(o) != 15) {
            return false;
        }
        for (JsonObject c : children(o.get("id").getAsInt())) {
            if (method(c) == 16) {
                return true;
            }
        }
        return false;
    }

    private static JsonElement absolute(JsonElement v) {
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(baseUrl + v.getAsString());
        }
        if (v.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : v.getAsJsonArray()) {
                a.add(absolute(e));
            }
            return a;
        }
        if (v.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                o.add(e.getKey(), absolute(e.getValue()));
            }
            return o;
        }
        return v;
    }

    private static List<JsonObject> children(int id) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject parent = items.get(id);
        if (parent != null && parent.has("children")) {
            for (JsonElement c : parent.getAsJsonArray("children")) {
                JsonObject child = items.get(c.getAsInt());
                if (child != null) {
                    list.add(child);
                }
            }
        }
        return list;
    }

    /**
     * Items of the given methods (15 counts only for albums) whose name, artist or album holds the
     * keyword: by method in the order given, then by id.
     */
    private static List<JsonObject> search(String keyword, int... methods) {
        List<JsonObject> list = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            return list;
        }
        for (JsonObject o : items.values()) {
            boolean wanted = false;
            for (int m : methods) {
                wanted |= method(o) == m && (m != 15 || isAlbum(o));
            }
            if (!wanted) {
                continue;
            }
            for (String key : new String[]{"name", "artist", "album"}) {
                if (o.has(key) && o.get(key).getAsString().toLowerCase().contains(keyword.toLowerCase())) {
                    list.add(o);
                    break;
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int m : methods) {
            order.add(m);
        }
        list.sort(Comparator.comparingInt((JsonObject o) -> order.indexOf(method(o)))
                .thenComparingInt(o -> o.get("id").getAsInt()));
        return list;
    }

    /** Page of 0-based number page: [from, to) of the list. */
    private static int[] window(int size, int page, int pageSize) {
        if (pageSize <= 0) {
            pageSize = 20;
        }
        int from = Math.min(Math.max(page, 0) * pageSize, size);
        return new int[]{from, Math.min(from + pageSize, size)};
    }

    /** ListV1 layout: element 0 is the paging record, then the page's items. */
    private static JsonArray listV1(List<JsonObject> all, int page, int pageSize) {
        int[] w = window(all.size(), page, pageSize);
        JsonArray a = new JsonArray();
        JsonObject head = new JsonObject();
        head.addProperty("curpage", page);
        head.addProperty("hasmore", w[1] < all.size() ? 1 : 0);
        head.addProperty("total", all.size());
        a.add(head);
        for (int i = w[0]; i < w[1]; i++) {
            a.add(out(all.get(i)));
        }
        return a;
    }

    private static JsonArray plain(List<JsonObject> all) {
        JsonArray a = new JsonArray();
        for (JsonObject o : all) {
            a.add(out(o));
        }
        return a;
    }

    private static List<JsonObject> navTabs(String parentType) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject nav = catalogue.getAsJsonObject("nav");
        if (nav.has(parentType)) {
            for (JsonElement e : nav.getAsJsonArray(parentType)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Text parameters the app sends through TextEncoder/ByteEncoder: URL-safe Base64 of UTF-8. */
    static String decodeParam(String value) {
        if (value == null) {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- answers

    private static JsonObject bbPhp(String type, Map<String, String> p) {
        int page = num(p, "page", 0);
        int ps = num(p, "pagesize", 20);
        JsonObject r = new JsonObject();
        switch (type) {
            case "gethotkey": {
                List<JsonObject> words = new ArrayList<>();
                int i = 1;
                for (JsonElement w : catalogue.getAsJsonArray("hotwords")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i++);
                    o.addProperty("name", w.getAsString());
                    o.addProperty("method", 29);
                    words.add(o);
                }
                r.add("list", listV1(words, page, ps));
                return r;
            }
            case "getnav": {
                String parent = p.containsKey("parentType") ? p.get("parentType") : "";
                List<JsonObject> tabs = navTabs(parent);
                r.add("nav", listV1(tabs, 0, Math.max(tabs.size(), 1)));
                r.add("list", listV1(children(num(p, "parentType", -1)), page, ps));
                return r;
            }
            case "getcate":
                r.add("list", listV1(children(num(p, "cateid", -1)), page, ps));
                return r;
            case "getlist": {
                List<JsonObject> all;
                if ("1".equals(p.get("collection"))) {
                    all = new ArrayList<>();
                    for (JsonObject o : items.values()) {
                        if (o.has("method") && o.get("method").getAsInt() == 18) {
                            all.add(o);
                        }
                    }
                } else {
                    all = children(num(p, "listid", -1));
                }
                r.add("list", listV1(all, page, ps));
                return r;
            }
            case "getlistv2":
                r.add("list", listV1(children(num(p, "pid", -1)), page, ps));
                return r;
            case "getpicturelist":
                r.add("list", listV1(children(num(p, "collectid", -1)), page, ps));
                return r;
            case "getpicturestory":
                r.add("list", listV1(children(num(p, "rid", -1)), page, ps));
                return r;
            case "searchv2": {
                // the grid: albums, picture books and videos, whole; the rows: lists and audio, paged
                String keyword = decodeParam(p.get("keyword"));
                List<JsonObject> grid = search(keyword, 15, 19, 16);
                r.add("nav", listV1(grid, 0, Math.max(grid.size(), 1)));
                r.add("list", listV1(search(keyword, 1, 4), page, ps));
                return r;
            }
            case "favorite":
            case "playlog":
                r.addProperty("ok", 1);
                return r;
            default:
                return null;
        }
    }

    private static JsonObject v1BbPhp(String type, Map<String, String> p) {
        JsonObject r = new JsonObject();
        switch (type) {
            case "recalbum": {
                // related albums of an album: every other album, by id (the app plays the one
                // tapped through the list request)
                int id = num(p, "id", -1);
                List<JsonObject> related = new ArrayList<>();
                for (JsonObject o : items.values()) {
                    if (isAlbum(o) && o.get("id").getAsInt() != id) {
                        related.add(o);
                    }
                }
                related.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
                r.add("list", plain(related));
                return r;
            }
            case "list": {
                int pid = num(p, "pid", -1);
                int pg = num(p, "pg", 0);
                List<JsonObject> all = children(pid);
                int[] w = window(all.size(), pg, num(p, "ps", 20));
                JsonObject parent = items.get(pid);
                r.addProperty("cdnhost", baseUrl);
                if (parent != null) {
                    for (String key : new String[]{"id", "method", "name", "area", "desc", "score", "tracks",
                            "playcnt", "tvYear", "restype"}) {
                        if (parent.has(key)) {
                            r.add(key, parent.get(key));
                        }
                    }
                    // pic and navpic stay relative here: ResultV4 joins them with cdnhost.
                    for (String key : new String[]{"pic", "navpic"}) {
                        if (parent.has(key)) {
                            r.addProperty(key, parent.get(key).getAsString().substring(1));
                        }
                    }
                }
                JsonObject list = new JsonObject();
                list.addProperty("curpage", pg);
                list.addProperty("hasmore", w[1] < all.size() ? 1 : 0);
                list.addProperty("listtype", "list");
                JsonArray data = new JsonArray();
                for (int i = w[0]; i < w[1]; i++) {
                    data.add(out(all.get(i)));
                }
                list.add("data", data);
                r.add("list", list);
                return r;
            }
            default:
                return null;
        }
    }

    private static JsonObject recHome(Map<String, String> p) {
        List<JsonObject> sections = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("rechome")) {
            sections.add(e.getAsJsonObject());
        }
        int pg = num(p, "pg", 0);
        int[] w = window(sections.size(), pg, num(p, "ps", 20));
        JsonObject r = new JsonObject();
        r.addProperty("host", baseUrl);
        r.addProperty("curpage", pg);
        r.addProperty("hasmore", w[1] < sections.size() ? 1 : 0);
        JsonArray list = new JsonArray();
        for (int i = w[0]; i < w[1]; i++) {
            JsonObject s = sections.get(i);
            JsonObject o = out(s);
            JsonArray sub = new JsonArray();
            for (JsonElement c : s.getAsJsonArray("children")) {
                JsonObject child = items.get(c.getAsInt());
                if (child != null) {
                    sub.add(out(child));
                }
            }
            o.add("list", sub);
            list.add(o);
        }
        r.add("list", list);
        return r;
    }

    // ---------------------------------------------------------------- http

    private static Map<String, String> parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return into;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return into;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
            if ("POST".equals(ex.getRequestMethod())) {
                parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            requests.add(new Recorded(ex.getRequestMethod(), path, params));
            String type = params.containsKey("type") ? params.get("type") : "";

            if (path.startsWith("/media/")) {
                media(ex, path);
                return;
            }
            if (path.startsWith("/baby/") && failCode != 0) {
                send(ex, failCode, "text/plain", "failure".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            JsonObject answer = null;
            if (path.equals("/baby/bb.php")) {
                if (type.equals("geturl")) {
                    redirect(ex, decodeParam(params.get("oriurl")));
                    return;
                }
                answer = bbPhp(type, params);
            } else if (path.equals("/baby/v1/bb.php")) {
                if (type.equals("lyric")) {
                    JsonObject item = items.get(num(params, "rid", -1));
                    if (item == null || !item.has("lyric")) {
                        send(ex, 200, "text/plain; charset=utf-8", new byte[0], null);
                    } else {
                        byte[] url = (baseUrl + "/media/lyric/" + item.get("id").getAsInt() + ".lrc")
                                .getBytes(StandardCharsets.UTF_8);
                        send(ex, 200, "text/plain; charset=utf-8", url, null);
                    }
                    return;
                }
                answer = v1BbPhp(type, params);
            } else if (path.equals("/baby/v1/bbdd.php") && type.equals("rechome")) {
                answer = recHome(params);
            } else if (!path.startsWith("/baby/") || path.equals("/baby/bblog.php")) {
                // log hosts (log.php, logs/log.php, ringweb) and bblog.php: recorded above
                send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            String cache = type.equals("getnav") ? "public, max-age=86400" : null;
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8), cache);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    /** geturl: 302 to the media file; addresses outside this server go to its placeholder of that kind. */
    private static void redirect(HttpExchange ex, String target) throws IOException {
        String location;
        if (target != null && target.startsWith(baseUrl)) {
            location = target;
        } else {
            String name = target == null ? "" : target.replaceAll("[?#].*", "");
            name = name.substring(name.lastIndexOf('/') + 1);
            location = baseUrl + (name.endsWith(".mp4") ? "/media/video/" : "/media/audio/")
                    + (name.isEmpty() ? "0.mp3" : name);
        }
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0], null);
    }

    private static void media(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        byte[] body;
        String type;
        if (path.startsWith("/media/audio/")) {
            body = SILENT_MP3;
            type = "audio/mpeg";
        } else if (path.startsWith("/media/video/")) {
            body = placeholderMp4();
            type = "video/mp4";
        } else if (path.startsWith("/media/img/")) {
            body = solidPng(64, 64, id.hashCode());
            type = "image/png";
        } else if (path.startsWith("/media/lyric/")) {
            JsonObject item = null;
            try {
                item = items.get(Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
            }
            if (item == null || !item.has("lyric")) {
                send(ex, 404, "text/plain", new byte[0], null);
                return;
            }
            body = item.get("lyric").getAsString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            send(ex, 404, "text/plain", new byte[0], null);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0]);
            int end = se.length > 1 && !se[1].isEmpty() ? Math.min(Integer.parseInt(se[1]), body.length - 1) : body.length - 1;
            if (start >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, type, new byte[0], null);
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(body, start, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 206, type, part, "public, max-age=86400");
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, 200, type, body, "public, max-age=86400");
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body, String cacheControl)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (cacheControl != null) {
            ex.getResponseHeaders().set("Cache-Control", cacheControl);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- placeholder media

    /**
     * MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono; every frame has empty side info and no main
     * data, so it decodes to silence.
     */
    static byte[] silentMp3(int seconds) {
        int frameLen = 144 * 128000 / 44100;
        int frames = seconds * 44100 / 1152 + 1;
        byte[] out = new byte[frameLen * frames];
        for (int f = 0; f < frames; f++) {
            int o = f * frameLen;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB;
            out[o + 2] = (byte) 0x90;
            out[o + 3] = (byte) 0xC4;
        }
        return out;
    }

    /** A width x height PNG of one colour taken from seed. */
    static byte[] solidPng(int width, int height, int seed) {
        try {
            int rgb = 0x404040 | (seed * 0x9E3779B1 & 0xBFBFBF);
            byte[] raw = new byte[height * (1 + width * 3)];
            for (int y = 0, o = 0; y < height; y++) {
                raw[o++] = 0;
                for (int x = 0; x < width; x++) {
                    raw[o++] = (byte) (rgb >> 16);
                    raw[o++] = (byte) (rgb >> 8);
                    raw[o++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** The shipped 2-second H.264 clip (160x120 test pattern, made here with ffmpeg). */
    static byte[] placeholderMp4() throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("/stubs/server/placeholder.mp4")) {
            if (in != null) {
                return readAll(in);
            }
        }
        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/resources/stubs/server/placeholder.mp4"));
    }
}
