/*
 * Stand-in for the hospital's SOAP web service (the real one cannot be had), written for this
 * project. Not hospital code.
 *
 * Store: the records the stand-in keeps in memory, seeded from stubs/hospital-data.json, plus the
 * small JSON and date helpers the command desks share. Records are Gson JsonObjects whose keys are
 * the app's Gson field names, so a record can be copied into a reply as it is.
 */
package stubs.hospital;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class Store {

    static final String WEST = "west";
    static final String EAST = "east";

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Path dataFile;
    final JsonObject data;
    /** URL path on port 1333 → bytes, for plain GETs (the update download, photos). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Text messages the hospital "sent" (password resets); tests may read them. */
    final List<String> outbox = new ArrayList<>();
    /** East campus: (uk + "|" + doctor id) → {d, t} of the last GetDoctorNumber query. */
    final Map<String, JsonObject> eastPicks = new ConcurrentHashMap<>();
    volatile LocalDate fixedToday;

    Store(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        this.data = JsonParser.parseString(text).getAsJsonObject();
        JsonObject fileMap = obj(data, "files");
        for (Map.Entry<String, JsonElement> e : fileMap.entrySet()) {
            Path p = dataFile.toAbsolutePath().getParent().resolve(e.getValue().getAsString());
            if (Files.isRegularFile(p)) {
                files.put(e.getKey(), Files.readAllBytes(p));
            }
        }
    }

    // ---------------------------------------------------------------- time

    LocalDate today() {
        LocalDate t = fixedToday;
        return t != null ? t : LocalDate.now();
    }

    String now() {
        return LocalDateTime.of(today(), java.time.LocalTime.now().withNano(0)).format(STAMP);
    }

    /** A record's relative "day" (0 = today, -1 = yesterday) as a date. */
    LocalDate dayOf(JsonObject rec) {
        return today().plusDays((long) num(rec, "day"));
    }

    /** Parses the app's dates: "yyyy-M-d", "yyyy-MM-dd", optionally followed by a time. */
    static LocalDate parseDate(String s) {
        if (s == null) {
            return null;
        }
        String[] p = s.trim().split("[ T]")[0].split("[-/]");
        if (p.length != 3) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- records

    JsonArray table(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            data.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (e.isJsonObject() && filter.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject first(String table, Predicate<JsonObject> filter) {
        List<JsonObject> r = rows(table, filter);
        return r.isEmpty() ? null : r.get(0);
    }

    JsonObject find(String table, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return first(table, o -> value.equals(str(o, key)));
    }

    JsonObject user(String userId) {
        return find("users", "UserId", userId);
    }

    JsonObject userByHash(String hash) {
        return find("users", "hash", hash);
    }

    /** The hospital's own patient register entry that owns any of the given numbers. */
    JsonObject hisPatientByNumber(String... numbers) {
        for (String n : numbers) {
            if (n == null || n.isEmpty() || "null".equals(n)) {
                continue;
            }
            JsonObject p = first("hisPatients", o -> n.equals(str(o, "OutPatiID"))
                    || n.equals(str(o, "EastOutPatiID")) || n.equals(str(o, "EastRegNo"))
                    || n.equals(str(o, "InPatiID")));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Every number (west card, east card, east registration, inpatient) of a register entry. */
    static List<String> numbersOf(JsonObject hisPatient) {
        List<String> out = new ArrayList<>();
        for (String k : new String[] {"OutPatiID", "EastOutPatiID", "EastRegNo", "InPatiID"}) {
            String v = str(hisPatient, k);
            if (!v.isEmpty()) {
                out.add(v);
            }
        }
        return out;
    }

    /** Next integer id for a table's int key, skipping any value that contains "9999". */
    int nextInt(String table, String key, int floor) {
        int max = floor;
        for (JsonObject o : rows(table, o -> true)) {
            max = Math.max(max, (int) num(o, key));
        }
        int n = max + 1;
        while (String.valueOf(n).contains("9999")) {
            n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** String value of key; "" when absent or null. Falls back to a case-insensitive key match. */
    static String str(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (en.getKey().equalsIgnoreCase(key)) {
                    e = en.getValue();
                    break;
                }
            }
        }
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        String s = str(o, key).trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean has(JsonObject o, String key) {
        return !str(o, key).isEmpty();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A new object holding the listed keys of src, each as a string ("" when absent). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            out.addProperty(k, str(src, k));
        }
        return out;
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", 0);
        o.addProperty("ResultMessage", message);
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", code);
        o.addProperty("ResultMessage", message);
        return o;
    }
}
