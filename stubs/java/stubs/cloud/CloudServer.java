/*
 * Stand-in for the hospital cloud JSON service (the real one cannot be had), written for this project.
 *
 * One HTTP server on 127.0.0.1 (port 18080 unless -Dcloud.port or the first argument says otherwise)
 * serving the URL layout that com.wellebex.medclientengine.app.AppConfig builds from
 * stubs/config_aliyun_release.xml:
 *   /api/signin, /api/signout, /api/signup/{hid}/{phone}, /api/barcode/...      (BASE + name)
 *   /api/{name}/{version}/hospitals/{hid}/...                                   (BASE + API(key) + ...)
 *   /push/pushForPhone, /push/pushSuccess, /upgrade                              (push and upgrade servers)
 *   /files/...                                                                   (images the replies point at)
 *   /debug/...                                                                   (for testers, see below)
 * Records live in memory, seeded from stubs/cloud-data.json (or -Dcloud.data / the second argument).
 * Every JSON reply is an object with "result" true/false; a failure also has "msg" and may have "kind".
 * Session: the cookie CLOUDSID set by /api/signin.
 *
 * Start: `java -cp <classes>:gson-2.10.1.jar stubs.cloud.CloudServer [port [data-file]]`,
 * or in-process CloudServer.start() / CloudServer.stop() (start() always reloads the seed data).
 * Test hooks: lastSmsCode(phone), addPush(userId, title, content), reset();
 * over HTTP: GET /debug/sms/{phone}, GET /debug/data/{collection}, POST /debug/rooms/{roomId}/reply
 * (the room's doctor answers).
 */
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubs.cloud.Store.o;

public final class CloudServer {
    public static final int DEFAULT_PORT = 18080;
    static final String COOKIE = "CLOUDSID";

    /** Api key of the config file -> "name/version" in the URL. Must match config_aliyun_release.xml. */
    static final Map<String, String> API = new LinkedHashMap<>();
    static {
        for (String k : new String[] {"user", "hospital_user", "hos", "kb", "diag", "contact", "consult", "archive", "sheet"})
            API.put(k, k + "/v1");
    }

    private static final String STOPPER_KEY = "stubs.cloud.CloudServer.stopper";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer http;
    private static ExecutorService pool;
    private static Runnable stopper;
    private static Path dataFile;
    private static int port;
    static volatile Store store;
    static boolean log = Boolean.getBoolean("cloud.log");

    static {
        UserApi.routes();
        HospitalApi.routes();
        ContentApi.routes();
        route("GET", "/debug/sms/{phone}", q -> {
            Store.Sms m = q.store.sms.get(q.var("phone"));
            if (m == null) throw new Fail(404, null, "没有发给该手机号的验证码");
            return o("phone", m.phone, "code", m.code, "purpose", m.purpose, "sent", m.sent);
        });
        route("GET", "/debug/data/{name}", q -> Store.items(q.store.all(q.var("name"))));
        route("POST", "/debug/rooms/{id}/reply", q -> ContentApi.doctorReply(q));
    }

    private CloudServer() {}

    // ---- lifecycle ---------------------------------------------------------------------------

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 1) System.setProperty("cloud.data", args[1]);
        log = true;
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cloud.port", DEFAULT_PORT));
        System.out.println("[cloud] stand-in cloud service at " + baseUrl() + "api/  (data " + dataFile + ")");
        System.out.println("[cloud] SMS codes are printed here and served at " + baseUrl() + "debug/sms/<phone>");
        new CountDownLatch(1).await();
    }

    public static void start() { start(Integer.getInteger("cloud.port", DEFAULT_PORT)); }

    /** Starts (or restarts) the server with fresh seed data. Also stops a copy started by another class loader. */
    public static synchronized void start(int listenPort) {
        stop();
        Object other = System.getProperties().get(STOPPER_KEY);
        if (other instanceof Runnable) ((Runnable) other).run();
        dataFile = findData();
        store = Store.load(dataFile);
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort), 50);
        } catch (IOException e) {
            throw new UncheckedIOException("cloud stand-in: cannot listen on 127.0.0.1:" + listenPort, e);
        }
        port = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "cloud-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", CloudServer::exchange);
        http.start();
        stopper = CloudServer::stop;
        System.getProperties().put(STOPPER_KEY, stopper);
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
        if (stopper != null && System.getProperties().get(STOPPER_KEY) == stopper) System.getProperties().remove(STOPPER_KEY);
    }

    public static String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    /** Drops every change: reloads the seed data and forgets sessions, codes and uploads. */
    public static synchronized void reset() { store = Store.load(dataFile != null ? dataFile : findData()); }

    /** The last SMS code sent to a phone (513 sign-up/phone change, 519 password reset), or null. */
    public static String lastSmsCode(String phone) {
        Store.Sms m = store.sms.get(phone);
        return m == null ? null : m.code;
    }

    /** Queues a push message for a user; the app gets it from /push/pushForPhone. Returns its id. */
    public static String addPush(String userId, String title, String content) {
        synchronized (CloudServer.class) {
            return Store.s(ContentApi.addPush(store, o("usId", userId, "title", title, "msgContent", content)), "id");
        }
    }

    private static Path findData() {
        List<Path> tries = new ArrayList<>();
        String prop = System.getProperty("cloud.data");
        if (prop != null) tries.add(Paths.get(prop));
        tries.add(Paths.get("stubs", "cloud-data.json"));
        tries.add(Paths.get("cloud-data.json"));
        try {   // walk up from the compiled classes (target/classes -> project root)
            Path p = Paths.get(CloudServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; p != null; p = p.getParent()) tries.add(p.resolve("stubs").resolve("cloud-data.json"));
        } catch (Exception ignored) {
            // no code source: rely on the other places
        }
        for (Path p : tries) if (Files.isRegularFile(p)) return p.toAbsolutePath();
        throw new IllegalStateException("cloud stand-in: cloud-data.json not found (tried " + tries + ")");
    }

    // ---- routing -----------------------------------------------------------------------------

    interface Handler { Object handle(Req q) throws Exception; }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }
        Map<String, String> match(String[] path) {
            if (path.length != parts.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int k = 0; k < parts.length; k++) {
                if (parts[k].startsWith("{")) vars.put(parts[k].substring(1, parts[k].length() - 1), path[k]);
                else if (!parts[k].equals(path[k])) return null;
            }
            return vars;
        }
    }

    static void route(String method, String pattern, Handler h) { ROUTES.add(new Route(method, pattern, h)); }

    /** A route under BASE + API(key) + "/hospitals/{hid}". */
    static void api(String method, String key, String suffix, Handler h) {
        route(method, "/api/" + API.get(key) + "/hospitals/{hid}" + suffix, h);
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String p : path.split("/")) if (!p.isEmpty()) out.add(p);
        return out.toArray(new String[0]);
    }

    // ---- HTTP --------------------------------------------------------------------------------

    /** A failure reply: {"result": false, "kind": kind, "msg": msg} with an HTTP status. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String kind;
        Fail(int status, String kind, String msg) { super(msg); this.status = status; this.kind = kind; }
        JsonObject json() { return o("result", false, "kind", kind, "msg", getMessage()); }
    }

    /** A binary reply (images). */
    static final class Bin {
        final String type;
        final byte[] data;
        Bin(String type, byte[] data) { this.type = type; this.data = data; }
    }

    /** One request as the handlers see it. */
    static final class Req {
        final Store store;
        final String method, path, base;
        final Map<String, String> query = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        final HttpExchange ex;
        Map<String, String> vars = new HashMap<>();
        String sid;
        private byte[] raw;
        private JsonObject json;

        Req(HttpExchange ex, Store store) throws IOException {
            this.ex = ex;
            this.store = store;
            this.method = ex.getRequestMethod().toUpperCase();
            URI uri = ex.getRequestURI();
            this.path = uri.getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            this.base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
            if (uri.getRawQuery() != null)
                for (String kv : uri.getRawQuery().split("&")) {
                    if (kv.isEmpty()) continue;
                    int eq = kv.indexOf('=');
                    query.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
                }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null)
                for (String line : cookies)
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(COOKIE)) sid = kv[1];
                    }
            raw = ex.getRequestBody().readAllBytes();
        }

        String var(String k) { return vars.get(k); }

        String q(String k) { return query.get(k); }

        byte[] raw() { return raw; }

        String header(String k) { return ex.getRequestHeaders().getFirst(k); }

        /** The JSON body; {} when there is none. */
        JsonObject body() {
            if (json == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) json = new JsonObject();
                else {
                    JsonElement e = JsonParser.parseString(text);
                    if (!e.isJsonObject()) throw new Fail(400, null, "请求内容必须是JSON对象");
                    json = e.getAsJsonObject();
                }
            }
            return json;
        }

        String s(String k) { return Store.s(body(), k); }

        Store.Session session() {
            Store.Session s = sid == null ? null : store.sessions.get(sid);
            return s == null || s.closed ? null : s;
        }

        /** The signed-in user, or a failure the app understands (NO_AUTHORITY / SESSION_TIME_OUT). */
        JsonObject user() {
            Store.Session s = session();
            if (s != null && s.user != null) {
                long ttl = store.setting("session_ttl_minutes", 120) * 60_000L;
                if (System.currentTimeMillis() - s.seen > ttl) throw new Fail(403, "SESSION_TIME_OUT", "登录已过期，正在重新登录");
                s.seen = System.currentTimeMillis();
                JsonObject u = store.byId("users", s.user);
                if (u != null) return u;
            }
            throw new Fail(403, "NO_AUTHORITY", "请先登录");
        }

        JsonObject userOrNull() {
            try { return user(); } catch (Fail f) { return null; }
        }

        String url(String path) { return base + (path.startsWith("/") ? path.substring(1) : path); }

        /** Full URL of a route under BASE + API(key) + "/hospitals/" + HID. */
        String apiUrl(String key, String suffix) { return url("/api/" + API.get(key) + "/hospitals/" + store.hid() + suffix); }

        /** Image URL for a data value: "#rrggbb" -> generated picture, "/path" -> this server, else as given. */
        String image(String v) {
            if (Store.empty(v)) return null;
            if (v.startsWith("#")) return url("/files/color/" + v.substring(1) + ".png");
            return v.startsWith("/") ? url(v) : v;
        }

        JsonObject imageObj(String v) { String u = image(v); return u == null ? null : o("url", u); }

        private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    }

    private static void exchange(HttpExchange ex) {
        int status = 200;
        Object out;
        Req q = null;
        try {
            Store st = store;
            q = new Req(ex, st);
            String[] parts = split(q.path);
            for (int k = 0; k < parts.length; k++) parts[k] = URLDecoder.decode(parts[k], StandardCharsets.UTF_8);
            Route hit = null;
            boolean otherMethod = false;
            for (Route r : ROUTES) {
                Map<String, String> vars = r.match(parts);
                if (vars == null) continue;
                if (!r.method.equals(q.method)) { otherMethod = true; continue; }
                hit = r;
                q.vars = vars;
                break;
            }
            if (hit == null) throw new Fail(otherMethod ? 405 : 404, null, "接口不存在: " + q.method + " " + q.path);
            if (q.vars.containsKey("hid") && !q.var("hid").equals(st.hid())) throw new Fail(404, null, "医院不存在: " + q.var("hid"));
            synchronized (CloudServer.class) { out = hit.handler.handle(q); }
        } catch (Fail f) {
            status = f.status;
            out = f.json();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            status = 400;
            out = o("result", false, "msg", "请求格式错误: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = o("result", false, "msg", "服务器错误: " + e);
            e.printStackTrace();
        }
        try {
            if (q != null) for (String c : q.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            byte[] body;
            if (out instanceof Bin) {
                ex.getResponseHeaders().set("Content-Type", ((Bin) out).type);
                body = ((Bin) out).data;
            } else {
                JsonObject in = (JsonObject) out, reply = new JsonObject();
                reply.addProperty("result", !in.has("result") || in.get("result").getAsBoolean());
                for (Map.Entry<String, JsonElement> e : in.entrySet()) if (!e.getKey().equals("result")) reply.add(e.getKey(), e.getValue());
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
            if (log) System.out.println("[cloud] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                    + (out instanceof Bin ? " (" + body.length + " bytes)" : " " + new String(body, StandardCharsets.UTF_8)));
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
