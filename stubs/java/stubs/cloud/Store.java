/*
 * Stand-in for the hospital cloud JSON service (the real one cannot be had), written for this project.
 * Store: the in-memory records, seeded from stubs/cloud-data.json, and small JSON and date helpers.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.cloud.CloudServer.Fail;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String[] WEEKDAY = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** A signed-in (or anonymous) session, named by the cookie CLOUDSID. */
    static final class Session {
        final String id;
        String user;          // null for an anonymous session
        long seen = System.currentTimeMillis();
        boolean closed;
        Session(String id, String user) { this.id = id; this.user = user; }
    }

    /** A text-message code sent to a phone ("verify" for 513, "reset" for 519). */
    static final class Sms {
        final String phone, code, purpose;
        final long sent = System.currentTimeMillis();
        int wrong;
        Sms(String phone, String code, String purpose) { this.phone = phone; this.code = code; this.purpose = purpose; }
    }

    final JsonObject db;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();            // phone -> last code
    final Map<String, Long> verified = new HashMap<>();       // phone -> time a 514 check passed
    final Map<String, byte[]> avatars = new HashMap<>();      // user id -> uploaded image
    final Map<String, JsonObject> checks = new HashMap<>();   // symptom self-check in progress
    final Random random = new Random();
    private long seq = 2000;

    private Store(JsonObject db) { this.db = db; }

    static Store load(Path file) {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in: cannot read " + file, e);
        }
    }

    // ---- records -----------------------------------------------------------------------------

    JsonArray arr(String name) {
        if (!db.has(name) || !db.get(name).isJsonArray()) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Records of a collection whose field equals the value (compared as text). */
    List<JsonObject> where(String name, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) if (value != null && value.equals(s(o, field))) out.add(o);
        return out;
    }

    JsonObject byId(String name, String id) {
        List<JsonObject> l = where(name, "id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject need(String name, String id, String what) {
        JsonObject o = byId(name, id);
        if (o == null) throw new Fail(404, null, what + "不存在");
        return o;
    }

    void remove(String name, JsonObject o) { arr(name).remove(o); }

    /** A new id, unused by any record of any collection. */
    String nextId(String prefix) {
        while (true) {
            String id = prefix + (++seq);
            boolean used = false;
            for (Map.Entry<String, JsonElement> e : db.entrySet())
                if (e.getValue().isJsonArray()) for (JsonElement r : e.getValue().getAsJsonArray())
                    if (r.isJsonObject() && id.equals(s(r.getAsJsonObject(), "id"))) used = true;
            if (!used) return id;
        }
    }

    JsonObject hospital() { return db.getAsJsonObject("hospital"); }

    String hid() { return s(hospital(), "id"); }

    JsonObject settings() { return db.has("settings") ? db.getAsJsonObject("settings") : new JsonObject(); }

    int setting(String k, int def) { return i(settings(), k, def); }

    String setting(String k, String def) { String v = s(settings(), k); return v == null ? def : v; }

    JsonObject userByAccount(String account) {
        if (account == null || account.isEmpty()) return null;
        for (JsonObject u : all("users"))
            if (account.equals(s(u, "account")) || account.equals(s(u, "phone"))) return u;
        return null;
    }

    // ---- JSON helpers ------------------------------------------------------------------------

    /** Builds an object from key, value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    /** A list reply: {"items": [...], "count": n} plus extra pairs. */
    static JsonObject items(List<JsonObject> l, Object... extra) {
        JsonObject o = o(extra);
        o.add("items", list(l));
        o.addProperty("count", l.size());
        return o;
    }

    /** Text of a member: numbers and booleans as text, null when missing or null. */
    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k, int def) {
        String v = s(o, k);
        if (v == null || v.isEmpty()) return def;
        try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { return def; }
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return v != null && (v.equals("true") || v.equals("1"));
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static boolean empty(String v) { return v == null || v.trim().isEmpty() || v.equals("null"); }

    // ---- dates -------------------------------------------------------------------------------

    static LocalDate today() { return LocalDate.now(); }

    static String now() { return LocalDateTime.now().format(STAMP); }

    /** "+3d" / "-70d" (days from today), "yyyy-MM-dd" or "yyyyMMdd"; null when it is none of these. */
    static LocalDate date(String v) {
        if (empty(v)) return null;
        v = v.trim();
        try {
            if (v.matches("[+-]\\d+d")) return today().plusDays(Long.parseLong(v.substring(0, v.length() - 1)));
            if (v.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(v, ISO_DAY);
            if (v.matches("\\d{8}")) return LocalDate.parse(v, DAY);
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    static String weekday(LocalDate d) { return WEEKDAY[d.getDayOfWeek().getValue() - 1]; }

    /** A stored time stamp that may be written relative to now ("-3d 09:30"). */
    static String stamp(String v) {
        if (v == null) return null;
        String[] p = v.trim().split(" ", 2);
        LocalDate d = date(p[0]);
        return d == null ? v : d.format(ISO_DAY) + (p.length > 1 ? " " + p[1] : " 09:00");
    }
}
