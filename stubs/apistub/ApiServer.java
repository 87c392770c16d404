/*
 * Stand-in for the game-store API server, which can't be had here: a small working replacement
 * that serves the same JSON from the data in store.json (games, banners, users, settings) on
 * 127.0.0.1. The app keeps its fixed URLs; the JVM's http.proxyHost/http.proxyPort (useAsProxy)
 * send every one of them here. See README.md, "Stand-ins".
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer implements HttpHandler {

    // Reply codes of the app's Entity class.
    static final int SUCCEED = 1;
    static final int FAILED = 0;
    static final int ACCOUNT_EXIST = 103;
    static final int PASSWD_ERROR = 105;
    static final int ACCOUNT_ERROR = 106;
    static final int AUTH_INVALID = 112;
    static final int EMAIL_EXIST = 117;

    private static final int HOT_WORDS = 8;
    private static final int APK_BYTES = 256 * 1024;

    private static final Object FAILURE = new Object();

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> searchCounts = new HashMap<>();
    private final List<String> failing = new ArrayList<>();
    private JsonObject settings;
    private JsonArray games;
    private JsonArray banners;
    private JsonArray users;

    private ApiServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain-http proxy here, so the app's fixed hosts reach this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Back to the shipped data: users, searches, uploads and recorded requests made since go. */
    public synchronized void reset() {
        InputStream in = ApiServer.class.getResourceAsStream("store.json");
        if (in == null) {
            throw new IllegalStateException("apistub/store.json is not on the class path");
        }
        JsonObject store = new JsonParser().parse(new InputStreamReader(in)).getAsJsonObject();
        settings = store.getAsJsonObject("settings");
        games = store.getAsJsonArray("games");
        banners = store.getAsJsonArray("banners");
        users = store.getAsJsonArray("users");
        searchCounts.clear();
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("hotWords").entrySet()) {
            searchCounts.put(e.getKey(), e.getValue().getAsInt());
        }
        requests.clear();
        uploads.clear();
        failing.clear();
    }

    /** The next request to path fails with HTTP 500, as a broken server would. */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    /**
     * The parameters of every request made to path (e.g. "/v2/init"), oldest first, with the
     * request's method under "_method".
     */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (path.equals(r.get("_path"))) {
                found.add(r);
            }
        }
        return found;
    }

    /** The live settings that /v2/online/update answers (isUpdate, versionCode, apkUrl). */
    public synchronized JsonObject settings() {
        return settings;
    }

    /** A user of the data as the API shows it, by name; null when there is none. */
    public synchronized Map<String, String> user(String name) {
        JsonObject user = findUser("name", name);
        if (user == null) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            fields.put(e.getKey(), e.getValue().getAsString());
        }
        return fields;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            params.put("_method", exchange.getRequestMethod());
            Object reply = route(path, params);
            if (reply == FAILURE) {
                send(exchange, 500, "text/plain", "server error".getBytes("UTF-8"));
            } else if (reply instanceof byte[]) {
                send(exchange, 200, contentType(path), (byte[]) reply);
            } else if (reply == null) {
                send(exchange, 404, "application/json", "{\"code\":404,\"msg\":\"not found\"}".getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson((JsonElement) reply).getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized Object route(String path, Map<String, String> p) {
        Map<String, String> record = new LinkedHashMap<>(p);
        record.put("_path", path);
        requests.add(record);
        if (failing.remove(path)) {
            return FAILURE;
        }
        switch (path) {
            case "/v2/game":
                return page(games, p);
            case "/v2/hot":
                return page(filter("isHot", "1"), null);
            case "/v2/search/recomm":
                return page(filter("recommend", "1"), null);
            case "/v2/catalog":
                return page(filter("catalog", str(p, "catalog")), p);
            case "/v2/search/game":
                return search(p);
            case "/v2/search/hot":
                return hotWords();
            case "/v2/banner":
                return banner();
            case "/v2/detail":
                return detail(str(p, "id"));
            case "/v2/register":
                return register(p);
            case "/v2/login":
                return login(p);
            case "/v2/fblogin":
                return fbLogin(p);
            case "/v2/changepwd":
                return findUser("email", str(p, "email")) != null
                        ? reply(SUCCEED, "sent") : reply(ACCOUNT_ERROR, "This email is not registered");
            case "/v2/profile":
                return profile(p);
            case "/v2/upload":
                return upload(p);
            case "/v2/init":
            case "/v2/satisfy":
                return reply(SUCCEED, "ok");
            case "/v2/online/update":
                JsonObject update = reply(SUCCEED, "ok");
                update.add("data", settings);
                return update;
            default:
                return file(path);
        }
    }

    // ---- games ----

    private JsonArray filter(String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement g : games) {
            JsonElement v = g.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equalsIgnoreCase(value)) {
                found.add(g);
            }
        }
        return found;
    }

    /** One page (page from 1, row games) of list as a list item shows it, with the total. */
    private JsonObject page(JsonArray list, Map<String, String> p) {
        int row = p == null ? list.size() : Math.max(1, num(p, "row", 9));
        int page = p == null ? 1 : Math.max(1, num(p, "page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * row; i < Math.min(list.size(), page * row); i++) {
            data.add(listItem(list.get(i).getAsJsonObject()));
        }
        JsonObject reply = reply(SUCCEED, "ok");
        reply.addProperty("total", list.size());
        reply.add("data", data);
        return reply;
    }

    private static JsonObject listItem(JsonObject game) {
        JsonObject item = new JsonObject();
        for (String f : new String[]{"gameId", "gameName", "icon", "action", "download", "fee", "channel",
                "isNew", "isHot", "html_url", "pkg", "cover", "apk"}) {
            item.add(f, game.get(f));
        }
        return item;
    }

    private JsonObject search(Map<String, String> p) {
        String keyword = str(p, "keyword").trim().toLowerCase();
        if (num(p, "page", 1) == 1 && !keyword.isEmpty()) {
            Integer count = searchCounts.get(keyword);
            searchCounts.put(keyword, count == null ? 1 : count + 1);
        }
        JsonArray found = new JsonArray();
        for (JsonElement g : games) {
            if (!keyword.isEmpty() && g.getAsJsonObject().get("gameName").getAsString().toLowerCase().contains(keyword)) {
                found.add(g);
            }
        }
        return page(found, p);
    }

    private JsonObject hotWords() {
        List<Map.Entry<String, Integer>> words = new ArrayList<>(searchCounts.entrySet());
        Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                int byCount = b.getValue().compareTo(a.getValue());
                return byCount != 0 ? byCount : a.getKey().compareTo(b.getKey());
            }
        });
        JsonArray data = new JsonArray();
        for (int i = 0; i < Math.min(HOT_WORDS, words.size()); i++) {
            data.add(words.get(i).getKey());
        }
        JsonObject reply = reply(SUCCEED, "ok");
        reply.add("data", data);
        return reply;
    }

    private JsonObject banner() {
        JsonArray list = new JsonArray();
        for (JsonElement id : banners) {
            JsonObject game = game(id.getAsString());
            JsonObject b = new JsonObject();
            b.add("gameId", game.get("gameId"));
            b.add("gameName", game.get("gameName"));
            b.add("cover", game.get("cover"));
            b.add("html_url", game.get("html_url"));
            list.add(b);
        }
        JsonObject data = new JsonObject();
        data.add("banner", list);
        JsonObject reply = reply(SUCCEED, "ok");
        reply.add("data", data);
        return reply;
    }

    private JsonObject game(String id) {
        for (JsonElement g : games) {
            if (g.getAsJsonObject().get("gameId").getAsString().equals(id)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject detail(String id) {
        JsonObject game = game(id);
        if (game == null) {
            return reply(FAILED, "No such game");
        }
        JsonObject data = new JsonParser().parse(game.toString()).getAsJsonObject();
        JsonArray covers = new JsonArray();
        covers.add(game.get("cover"));
        covers.add(game.get("icon"));
        data.add("cover", covers);
        JsonObject reply = reply(SUCCEED, "ok");
        reply.add("data", data);
        return reply;
    }

    // ---- users ----

    private JsonObject findUser(String field, String value) {
        for (JsonElement u : users) {
            JsonElement v = u.getAsJsonObject().get(field);
            if (v != null && !value.isEmpty() && v.getAsString().equalsIgnoreCase(value)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user as login answers it, with a fresh token. */
    private JsonObject loggedIn(JsonObject user, String msg) {
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject data = new JsonObject();
        for (String f : new String[]{"uid", "token", "email", "icon", "name", "nickname"}) {
            data.add(f, user.get(f));
        }
        JsonObject reply = reply(SUCCEED, msg);
        reply.add("data", data);
        return reply;
    }

    private JsonObject register(Map<String, String> p) {
        String name = str(p, "name").trim();
        String email = str(p, "email").trim();
        if (name.isEmpty() || email.isEmpty() || str(p, "passwd").isEmpty()) {
            return reply(FAILED, "Name, email and password are required");
        }
        if (findUser("name", name) != null) {
            return reply(ACCOUNT_EXIST, "The account already exists");
        }
        if (findUser("email", email) != null) {
            return reply(EMAIL_EXIST, "The email is already registered");
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", users.size() + 1);
        user.addProperty("name", name);
        user.addProperty("passwd", str(p, "passwd"));
        user.addProperty("email", email);
        user.addProperty("nickname", str(p, "nickname"));
        user.addProperty("icon", str(p, "icon"));
        user.addProperty("fbId", str(p, "userid"));
        user.addProperty("token", "");
        users.add(user);
        return str(p, "userid").isEmpty() ? reply(SUCCEED, "Registered") : loggedIn(user, "Registered");
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = findUser("name", str(p, "user"));
        if (user == null) {
            return reply(ACCOUNT_ERROR, "The account does not exist");
        }
        if (!user.get("passwd").getAsString().equalsIgnoreCase(str(p, "passwd"))) {
            return reply(PASSWD_ERROR, "Wrong password");
        }
        return loggedIn(user, "ok");
    }

    private JsonObject fbLogin(Map<String, String> p) {
        JsonObject user = findUser("fbId", str(p, "userid"));
        if (user != null) {
            return loggedIn(user, "logined");
        }
        JsonObject data = new JsonObject();
        data.addProperty("icon", str(p, "icon"));
        JsonObject reply = reply(SUCCEED, "register");
        reply.add("data", data);
        return reply;
    }

    /** The user whose token this is, or null. */
    private JsonObject authorized(String uid, String token) {
        JsonObject user = findUser("uid", uid);
        if (user == null || token.isEmpty() || !token.equals(user.get("token").getAsString())) {
            return null;
        }
        return user;
    }

    private JsonObject profile(Map<String, String> p) {
        JsonObject user = authorized(str(p, "uid"), str(p, "token"));
        if (user == null) {
            return reply(AUTH_INVALID, "Token invalid, please log in again");
        }
        if (str(p, "nickname").isEmpty()) {
            return reply(FAILED, "The nickname can't be empty");
        }
        user.addProperty("nickname", str(p, "nickname"));
        return reply(SUCCEED, "ok");
    }

    private JsonObject upload(Map<String, String> p) {
        JsonObject user = authorized(str(p, "user"), str(p, "token"));
        if (user == null) {
            return reply(AUTH_INVALID, "Token invalid, please log in again");
        }
        String file = str(p, "file");
        int comma = file.indexOf(',');
        if (!file.startsWith("data:image/") || comma < 0) {
            return reply(FAILED, "No image");
        }
        byte[] image = Base64.getMimeDecoder().decode(file.substring(comma + 1));
        String path = "upload/" + user.get("uid").getAsString() + "_" + (uploads.size() + 1) + ".jpg";
        uploads.put("/" + path, image);
        user.addProperty("icon", path);
        JsonObject reply = reply(SUCCEED, "ok");
        reply.addProperty("data", path);
        return reply;
    }

    // ---- files ----

    private Object file(String path) {
        if (path.startsWith("/upload/")) {
            return uploads.get(path);
        }
        if (path.endsWith(".png")) {
            return Files.png(path);
        }
        if (path.endsWith(".apk")) {
            return Files.apk(path, APK_BYTES);
        }
        if (path.endsWith(".html")) {
            return Files.html(path);
        }
        return null;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "text/html; charset=utf-8";
    }

    // ---- plumbing ----

    private static JsonObject reply(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
