/*
 * Stand-in for the hospital's SOAP web service (the real one cannot be had), written for this
 * project. Not hospital code.
 *
 * HospitalServer: the transport. It listens on 127.0.0.1:1333 and :1334 at /phr.asmx (main/west
 * and east campus) and on :1336 at /Default.asmx (chat). A request is a SOAP 1.2 POST whose body
 * holds <CallCenter|CallCenterForReservation xmlns="http://tempuri.org/"> with the children
 * CommondType and JsonString. On 1333/1334 JsonString is the app's Encipher encoding (URL-encoded
 * UTF-8, then every ASCII char as three decimal digits) and is decoded here; on 1336 it is raw.
 * The reply is a SOAP 1.2 envelope with <XResponse><XResult>plain JSON</XResult></XResponse>.
 * Port 1333 also answers plain GETs of stored files (the update download).
 *
 * Start: java -cp <classes>:<gson.jar> stubs.hospital.HospitalServer [data-file]
 * In tests: HospitalServer.start(); ... HospitalServer.stop();
 * Data file: argument, else -Dhospital.data, else $HOSPITAL_DATA, else stubs/hospital-data.json.
 */
package stubs.hospital;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class HospitalServer {

    public static final int MAIN_PORT = 1333;
    public static final int EAST_PORT = 1334;
    public static final int CHAT_PORT = 1336;
    public static final String DEFAULT_DATA = "stubs/hospital-data.json";

    /** One request as a command sees it. */
    static final class Call {
        final Store store;
        final String campus;
        final String command;
        final String raw;
        final JsonElement json;

        Call(Store store, String campus, String command, String raw) {
            this.store = store;
            this.campus = campus;
            this.command = command;
            this.raw = raw;
            JsonElement j = null;
            try {
                j = JsonParser.parseString(raw);
            } catch (RuntimeException e) {
                // a bare value such as a user id
            }
            this.json = j;
        }

        /** The request as an object ({} when it is not one). */
        JsonObject req() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String s(String key) {
            return Store.str(req(), key).trim();
        }
    }

    /** A command: returns a JsonElement (sent as JSON) or a String (sent as it is). */
    interface Command {
        Object run(Call c);
    }

    private static final Map<String, Command> SOAP = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, Command> CHAT = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        AccountDesk.register(SOAP);
        BookingDesk.register(SOAP);
        RecordDesk.register(SOAP);
        RecordDesk.registerChat(CHAT);
    }

    private static final Gson GSON = new Gson();
    /** Replies set by answer(), kept until reset. */
    private static final Map<String, String> ANSWERS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static Store store;
    private static Path dataPath;
    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;
    private static volatile boolean verbose;

    private HospitalServer() {
    }

    // ================================================================ lifecycle

    public static synchronized void start() {
        start(defaultDataPath());
    }

    /** Loads the data file and opens the three ports. Does nothing if already running. */
    public static synchronized void start(String dataFile) {
        if (!servers.isEmpty()) {
            return;
        }
        dataPath = Paths.get(dataFile);
        try {
            store = new Store(dataPath);
        } catch (IOException e) {
            throw new IllegalStateException("hospital stand-in: cannot read data file " + dataPath.toAbsolutePath(), e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hospital-stand-in");
            t.setDaemon(true);
            return t;
        });
        try {
            open(MAIN_PORT, "/phr.asmx", Store.WEST);
            open(EAST_PORT, "/phr.asmx", Store.EAST);
            open(CHAT_PORT, "/Default.asmx", "chat");
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("hospital stand-in: cannot listen: " + e, e);
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Throws away every change and reloads the records from the data file. */
    public static synchronized void reset() {
        synchronized (ANSWERS) {
            ANSWERS.clear();
        }
        try {
            LocalDate today = store == null ? null : store.fixedToday;
            store = new Store(dataPath != null ? dataPath : Paths.get(defaultDataPath()));
            store.fixedToday = today;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String defaultDataPath() {
        String p = System.getProperty("hospital.data");
        if (p == null || p.isEmpty()) {
            p = System.getenv("HOSPITAL_DATA");
        }
        return p == null || p.isEmpty() ? DEFAULT_DATA : p;
    }

    // ================================================================ test hooks

    /** Offers version {@code version}; isMustUpdate 0 = optional, 1 = forced. */
    public static void setVersion(int version, int isMustUpdate) {
        Store s = store();
        synchronized (s) {
            JsonObject v = Store.obj(s.data, "version");
            v.addProperty("CurrentVersion", version);
            v.addProperty("IsMustUpdate", isMustUpdate);
            s.data.add("version", v);
        }
    }

    /** Serves {@code bytes} for a GET of {@code urlPath} on port 1333 (e.g. the DownloadURL). */
    public static void putFile(String urlPath, byte[] bytes) {
        store().files.put(urlPath, bytes.clone());
    }

    /** Pins "today" for schedules and dated records (null = the real date). */
    public static void setToday(LocalDate day) {
        store().fixedToday = day;
    }

    /** The hospital side (-100) writes to a user; the app gets it through GetUnReadMessage. */
    public static void sendHospitalMessage(String userId, String content) {
        Store s = store();
        synchronized (s) {
            RecordDesk.addMessage(s, "-100", userId, content);
        }
    }

    /**
     * Answers every call of the command with this text until reset ("" is a reply that says
     * nothing); null answers it from the records again.
     */
    public static void answer(String command, String reply) {
        synchronized (ANSWERS) {
            ANSWERS.put(command, reply);
        }
    }

    /** Text messages sent by the hospital (a password reset tells the new password here). */
    public static List<String> outbox() {
        Store s = store();
        synchronized (s) {
            return new ArrayList<>(s.outbox);
        }
    }

    /** A copy of one record table (users, attendees, bookings, chat, appraisals, ...). */
    public static JsonArray table(String name) {
        Store s = store();
        synchronized (s) {
            return s.table(name).deepCopy();
        }
    }

    /**
     * Runs one command without HTTP. port picks the campus (1333/1334) or chat (1336);
     * json is the plain request text. Returns the result text the SOAP reply would carry.
     */
    public static String handle(int port, String command, String json) {
        return dispatch(campusOf(port), command, json);
    }

    private static Store store() {
        Store s = store;
        if (s == null) {
            throw new IllegalStateException("hospital stand-in not started");
        }
        return s;
    }

    // ================================================================ HTTP

    private static String campusOf(int port) {
        return port == EAST_PORT ? Store.EAST : port == CHAT_PORT ? "chat" : Store.WEST;
    }

    private static void open(int port, String soapPath, String campus) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", ex -> {
            try {
                serve(ex, soapPath, campus);
            } catch (Throwable t) {
                t.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", ("error: " + t).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(pool);
        server.start();
        servers.add(server);
    }

    private static void serve(HttpExchange ex, String soapPath, String campus) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if ("POST".equalsIgnoreCase(method) && path.equalsIgnoreCase(soapPath)) {
            soap(ex, body, campus);
        } else if (("GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method))
                && ex.getLocalAddress().getPort() == MAIN_PORT && store().files.containsKey(path)) {
            byte[] bytes = store().files.get(path);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            if ("HEAD".equalsIgnoreCase(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
                ex.sendResponseHeaders(200, -1);
            } else {
                send(ex, 200, null, bytes);
            }
        } else if ("GET".equalsIgnoreCase(method) && path.equalsIgnoreCase(soapPath)) {
            send(ex, 200, "text/plain; charset=utf-8",
                    "Hospital web service stand-in: POST SOAP 1.2 CallCenter / CallCenterForReservation here."
                            .getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void soap(HttpExchange ex, byte[] body, String campus) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element bodyEl = child(doc.getDocumentElement(), "Body");
        Element call = bodyEl == null ? null : firstElement(bodyEl);
        if (call == null) {
            send(ex, 400, "text/plain; charset=utf-8", "no SOAP body".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String methodName = call.getLocalName();
        Element ct = child(call, "CommondType");
        Element js = child(call, "JsonString");
        String command = ct == null ? "" : ct.getTextContent().trim();
        String jsonString = js == null ? "" : js.getTextContent();
        if (!"chat".equals(campus)) {
            jsonString = decode(jsonString);
        }
        String result = dispatch(campus, command, jsonString);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + methodName + "Response xmlns=\"http://tempuri.org/\">"
                + "<" + methodName + "Result>" + xmlEscape(result) + "</" + methodName + "Result>"
                + "</" + methodName + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String dispatch(String campus, String command, String json) {
        String answer;
        synchronized (ANSWERS) {
            answer = ANSWERS.get(command);
        }
        if (answer != null) {
            return answer;
        }
        Store s = store();
        Map<String, Command> table = "chat".equals(campus) ? CHAT : SOAP;
        Command cmd = table.get(command);
        Object out;
        synchronized (s) {
            if (cmd == null) {
                out = Store.fail(404, "未知的命令：" + command);
            } else {
                try {
                    out = cmd.run(new Call(s, campus, command, json == null ? "" : json));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = Store.fail(500, "服务器处理出错：" + e.getMessage());
                }
            }
        }
        String text = out instanceof String ? (String) out : no9999(GSON.toJson((JsonElement) out));
        if (text.indexOf("9999") > 0) {
            System.err.println("[hospital] WARNING reply to " + command + " contains 9999 outside a string: " + text);
        }
        if (verbose) {
            System.out.println("[hospital] " + campus + " " + command + " " + json + "\n    -> " + text);
        }
        return text;
    }

    // ================================================================ encodings

    /** Undoes Encipher.mEncode: 3-digit ASCII codes, then URL-decoding (UTF-8). */
    static String decode(String s) {
        String t = s.trim();
        if (t.isEmpty() || t.length() % 3 != 0 || !t.chars().allMatch(Character::isDigit)) {
            return s;
        }
        StringBuilder ascii = new StringBuilder(t.length() / 3);
        for (int i = 0; i < t.length(); i += 3) {
            int c = Integer.parseInt(t.substring(i, i + 3));
            if (c > 127) {
                return s;
            }
            ascii.append((char) c);
        }
        try {
            return URLDecoder.decode(ascii.toString(), "UTF-8");
        } catch (Exception e) {
            return ascii.toString();
        }
    }

    /**
     * The app repeats any call whose reply contains "9999". Inside JSON strings every '9' of a
     * string holding "9999" is written as the escape \u0039, which Gson reads back as '9'.
     */
    static String no9999(String json) {
        if (!json.contains("9999")) {
            return json;
        }
        StringBuilder out = new StringBuilder(json.length() + 16);
        int i = 0;
        while (i < json.length()) {
            char c = json.charAt(i);
            if (c != '"') {
                out.append(c);
                i++;
                continue;
            }
            int end = i + 1;
            while (end < json.length() && json.charAt(end) != '"') {
                end += json.charAt(end) == '\\' ? 2 : 1;
            }
            String token = json.substring(i, Math.min(end + 1, json.length()));
            if (token.contains("9999")) {
                StringBuilder t = new StringBuilder();
                for (int k = 0; k < token.length(); k++) {
                    char x = token.charAt(k);
                    if (x == '\\') {
                        int len = k + 1 < token.length() && token.charAt(k + 1) == 'u' ? 6 : 2;
                        t.append(token, k, Math.min(k + len, token.length()));
                        k += len - 1;
                    } else if (x == '9') {
                        t.append("\\u0039");
                    } else {
                        t.append(x);
                    }
                }
                token = t.toString();
            }
            out.append(token);
            i = end + 1;
        }
        return out.toString();
    }

    private static String xmlEscape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ================================================================ plumbing

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String ln = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                if (ln.equals(localName)) {
                    return (Element) n;
                }
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ================================================================ main

    public static void main(String[] args) throws Exception {
        verbose = true;
        start(args.length > 0 ? args[0] : defaultDataPath());
        System.out.println("Hospital web service stand-in running: 127.0.0.1:" + MAIN_PORT + "/phr.asmx, :"
                + EAST_PORT + "/phr.asmx, :" + CHAT_PORT + "/Default.asmx (data " + dataPath.toAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(HospitalServer::stop));
        Thread.currentThread().join();
    }
}
