/*
 * Stand-in for the hospital cloud JSON service (the real one cannot be had), written for this project.
 * ContentApi: knowledge boards and articles (api key "kb", 1280, 1282, 1285), media articles
 * ("archive", 3073, 3074), symptom self-check ("diag", 1536-1540, 1542), consultations
 * ("consult", 2561-2564), push messages (/push/...), the upgrade check (/upgrade) and generated pictures.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Bin;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.cloud.CloudServer.api;
import static stubs.cloud.CloudServer.route;
import static stubs.cloud.Store.empty;
import static stubs.cloud.Store.o;
import static stubs.cloud.Store.s;

final class ContentApi {
    private ContentApi() {}

    static void routes() {
        route("GET", "/files/color/{name}", ContentApi::colorFile);
        api("GET", "kb", "/boards", ContentApi::boards);                                   // 1280
        api("GET", "kb", "/boards/{id}/articles", ContentApi::articles);                   // 1282
        api("GET", "kb", "/boards/{bid}/articles/{id}", ContentApi::article);              // 1285
        api("GET", "archive", "/archives/{id}", ContentApi::archive);                      // 3073
        api("GET", "archive", "/media/{name}", ContentApi::media);                         // 3074
        api("GET", "diag", "/symptoms", ContentApi::symptoms);                             // 1536 (?p=) / 1539 (no p)
        api("GET", "diag", "/symptoms/{id}", ContentApi::symptom);                         // 1537
        api("POST", "diag", "/symptoms/{sid}/questions/{token}", ContentApi::answer);      // 1538
        api("DELETE", "diag", "/symptoms/{id}", ContentApi::unconfirm);                    // 1540
        api("GET", "diag", "/sicknesses/{id}", ContentApi::sickness);                      // 1542
        api("GET", "consult", "/doctors/{d}/rooms", ContentApi::doctorRooms);              // 2561
        api("GET", "consult", "/doctors/{d}/rooms/{r}", ContentApi::roomDetail);           // 2562
        api("POST", "consult", "/doctors/{d}/rooms/{r}", ContentApi::post);                // 2563
        api("GET", "consult", "/doctors/{d}/getaroom/{type}", ContentApi::myRoom);         // 2564
        route("GET", "/push/pushForPhone", ContentApi::pushForPhone);                      // CloudUtils.getPushData
        route("POST", "/push/pushSuccess", ContentApi::pushSuccess);                       // CloudUtils.postPushData
        route("GET", "/upgrade", ContentApi::upgrade);                                     // 260
    }

    /** /files/color/{rrggbb}.png: a plain picture in that colour. */
    static Object colorFile(Req q) {
        String n = q.var("name").replace(".png", "");
        if (!n.matches("[0-9a-fA-F]{6}")) throw new Fail(404, null, "图片不存在");
        return new Bin(Png.TYPE, Png.color(Integer.parseInt(n, 16), 120, 120));
    }

    // ---- knowledge boards and articles -------------------------------------------------------

    private static List<JsonObject> children(Req q, String boardId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : q.store.all("boards")) if (java.util.Objects.equals(s(b, "parent"), boardId)) out.add(b);
        return out;
    }

    /** Articles of a board and of all boards below it. */
    private static List<JsonObject> articlesUnder(Req q, String boardId) {
        List<JsonObject> out = new ArrayList<>(q.store.where("articles", "board", boardId));
        for (JsonObject c : children(q, boardId)) out.addAll(articlesUnder(q, s(c, "id")));
        return out;
    }

    static JsonObject boardJson(Req q, JsonObject b) {
        String id = s(b, "id");
        return o("id", id, "name", s(b, "name"), "description", s(b, "description"), "image", q.imageObj(s(b, "image")),
                "parent", s(b, "parent"), "children", children(q, id).size(), "count", articlesUnder(q, id).size());
    }

    static JsonObject articleJson(Req q, JsonObject a, boolean full) {
        String id = s(a, "id"), bid = s(a, "board");
        JsonObject b = q.store.byId("boards", bid);
        JsonObject j = o("id", id, "title", s(a, "title"), "summary", s(a, "summary"), "created", Store.stamp(s(a, "created")),
                "image", q.imageObj(s(a, "image")), "boardId", bid, "board", o("id", bid, "name", s(b, "name")),
                "url", q.apiUrl("kb", "/boards/" + bid + "/articles/" + id));
        if (full) j.addProperty("content", s(a, "content"));
        return j;
    }

    /** 1280: the top boards. */
    static Object boards(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : children(q, null)) l.add(boardJson(q, b));
        return Store.items(l, "kind", "kb#boards");
    }

    /** 1282: the board's articles, newest first, at most p of them (the app always sends p=10). */
    static Object articles(Req q) {
        JsonObject b = q.store.need("boards", q.var("id"), "栏目");
        List<JsonObject> all = articlesUnder(q, q.var("id"));
        all.sort(Comparator.comparing((JsonObject a) -> Store.stamp(s(a, "created"))).reversed());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : all.subList(0, Math.min(all.size(), Math.max(1, num(q.q("p"), 10))))) l.add(articleJson(q, a, false));
        return Store.items(l, "kind", "kb#articles", "board", boardJson(q, b));
    }

    /** 1285: one article with its HTML content. */
    static Object article(Req q) {
        JsonObject a = q.store.need("articles", q.var("id"), "文章");
        if (!articlesUnder(q, q.var("bid")).contains(a)) throw new Fail(404, null, "该栏目下没有这篇文章");
        JsonObject j = articleJson(q, a, true);
        j.addProperty("kind", "kb#article");
        return j;
    }

    static int num(String v, int def) {
        try { return empty(v) ? def : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    // ---- media articles (archive) ------------------------------------------------------------

    /** 3074: /media/{name} (hospitalnews): MediaArticleListData items, newest first. */
    static Object media(Req q) {
        String name = q.var("name");
        List<JsonObject> all = q.store.where("media", "category", name);
        all.sort(Comparator.comparing((JsonObject a) -> Store.stamp(s(a, "created"))).reversed());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : all)
            l.add(o("id", s(a, "id"), "title", s(a, "title"), "image", q.imageObj(s(a, "image")), "summary", s(a, "summary"),
                    "created", Store.stamp(s(a, "created"))));
        return Store.items(l, "kind", "media#" + name);
    }

    /** 3073: MediaArticleDetailData {title, created, link, content, image.url, format 0 text / 1 json / 2 html}. */
    static Object archive(Req q) {
        JsonObject a = q.store.need("media", q.var("id"), "文章");
        a.addProperty("views", Store.i(a, "views", 0) + 1);
        return o("kind", "media#article", "id", s(a, "id"), "category", s(a, "category"), "title", s(a, "title"),
                "created", Store.stamp(s(a, "created")), "link", s(a, "link"), "content", s(a, "content"),
                "image", q.imageObj(s(a, "image")), "format", Store.i(a, "format", 2), "views", Store.i(a, "views", 0));
    }

    // ---- symptom self-check (diag) -----------------------------------------------------------

    static JsonObject symptomJson(JsonObject sy) {
        return o("id", s(sy, "id"), "name", s(sy, "name"), "part", s(sy, "part"), "description", s(sy, "description"));
    }

    static JsonObject questionJson(JsonObject sy, JsonObject qu) {
        JsonArray opts = new JsonArray();
        for (JsonElement e : qu.getAsJsonArray("options")) opts.add(o("id", s(e.getAsJsonObject(), "id"), "text", s(e.getAsJsonObject(), "text")));
        return o("symptomId", s(sy, "id"), "token", s(qu, "token"), "text", s(qu, "text"), "options", opts);
    }

    private static JsonObject question(JsonObject sy, String token) {
        for (JsonElement e : sy.getAsJsonArray("questions")) if (token.equals(s(e.getAsJsonObject(), "token"))) return e.getAsJsonObject();
        return null;
    }

    private static String checkKey(Req q, String symptomId) {
        JsonObject u = q.userOrNull();
        return (u != null ? s(u, "id") : q.sid != null ? q.sid : "anonymous") + "/" + symptomId;
    }

    /** GET /symptoms: with ?p (1536, p = body part or parent symptom; empty = all) the catalogue, without p (1539) my confirmed symptoms. */
    static Object symptoms(Req q) {
        if (!q.query.containsKey("p")) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : q.store.where("confirmed_symptoms", "user", s(q.user(), "id"))) l.add(c.deepCopy());
            return Store.items(l, "kind", "diag#selected");
        }
        String p = q.q("p");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sy : q.store.all("symptoms"))
            if (empty(p) || p.equals(s(sy, "part")) || p.equals(s(sy, "parent"))) l.add(symptomJson(sy));
        return Store.items(l, "kind", "diag#symptoms", "p", p);
    }

    /** 1537: a symptom and its first question; starts (or restarts) a self-check. */
    static Object symptom(Req q) {
        JsonObject sy = q.store.need("symptoms", q.var("id"), "症状");
        JsonObject first = sy.getAsJsonArray("questions").get(0).getAsJsonObject();
        q.store.checks.put(checkKey(q, s(sy, "id")), o("scores", new JsonObject(), "answers", new JsonArray(), "at", s(first, "token")));
        JsonObject j = symptomJson(sy);
        j.addProperty("kind", "diag#symptom");
        j.add("question", questionJson(sy, first));
        return j;
    }

    /**
     * 1538: POST /symptoms/{symptomId}/questions/{questionToken} {answer: option id} (also "option"/"id").
     * Next question, or at the end {finished: true, items: likely sicknesses with score and department};
     * a signed-in user's finished check is kept as a confirmed symptom (1539/1540).
     */
    static Object answer(Req q) {
        JsonObject sy = q.store.need("symptoms", q.var("sid"), "症状");
        JsonObject qu = question(sy, q.var("token"));
        if (qu == null) throw new Fail(404, null, "问题不存在");
        String key = checkKey(q, s(sy, "id"));
        JsonObject check = q.store.checks.get(key);
        if (check == null || !q.var("token").equals(s(check, "at"))) throw new Fail(409, null, "请按顺序回答问题");
        String ans = q.s("answer") != null ? q.s("answer") : q.s("option") != null ? q.s("option") : q.s("id");
        JsonObject opt = null;
        for (JsonElement e : qu.getAsJsonArray("options")) if (s(e.getAsJsonObject(), "id").equals(ans)) opt = e.getAsJsonObject();
        if (opt == null) throw new Fail(400, null, "请选择一个答案");
        JsonObject scores = check.getAsJsonObject("scores");
        if (Store.obj(opt, "sicknesses") != null)
            for (java.util.Map.Entry<String, JsonElement> w : opt.getAsJsonObject("sicknesses").entrySet())
                scores.addProperty(w.getKey(), Store.i(scores, w.getKey(), 0) + w.getValue().getAsInt());
        check.getAsJsonArray("answers").add(o("question", s(qu, "text"), "answer", s(opt, "text")));
        String next = s(opt, "next");
        if (next != null && question(sy, next) != null) {
            check.addProperty("at", next);
            return o("kind", "diag#question", "finished", false, "question", questionJson(sy, question(sy, next)));
        }
        q.store.checks.remove(key);
        int total = 0;
        for (java.util.Map.Entry<String, JsonElement> e : scores.entrySet()) total += Math.max(0, e.getValue().getAsInt());
        List<JsonObject> l = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> e : scores.entrySet()) {
            JsonObject k = q.store.byId("sicknesses", e.getKey());
            if (k == null || e.getValue().getAsInt() <= 0) continue;
            JsonObject j = sicknessJson(q, k);
            j.addProperty("score", e.getValue().getAsInt());
            j.addProperty("probability", Math.round(100.0 * e.getValue().getAsInt() / total));
            l.add(j);
        }
        l.sort((a, b) -> Store.i(b, "score", 0) - Store.i(a, "score", 0));
        JsonObject r = Store.items(l, "kind", "diag#result", "finished", true, "symptom", symptomJson(sy), "answers", check.get("answers"));
        JsonObject u = q.userOrNull();
        if (u != null) {
            for (JsonObject c : q.store.where("confirmed_symptoms", "user", s(u, "id")))
                if (s(sy, "id").equals(s(c, "id"))) q.store.remove("confirmed_symptoms", c);
            q.store.arr("confirmed_symptoms").add(o("id", s(sy, "id"), "user", s(u, "id"), "name", s(sy, "name"),
                    "answers", check.get("answers"), "sicknesses", Store.list(l), "created", Store.now()));
        }
        return r;
    }

    /** 1540: drops one of my confirmed symptoms. */
    static Object unconfirm(Req q) {
        JsonObject u = q.user();
        for (JsonObject c : q.store.where("confirmed_symptoms", "user", s(u, "id")))
            if (q.var("id").equals(s(c, "id"))) { q.store.remove("confirmed_symptoms", c); return o("id", q.var("id"), "kind", "diag#deleted"); }
        throw new Fail(404, null, "没有这个已确认症状");
    }

    static JsonObject sicknessJson(Req q, JsonObject k) {
        JsonObject dep = q.store.byId("departments", s(k, "department"));
        return o("id", s(k, "id"), "name", s(k, "name"), "summary", s(k, "summary"),
                "department", dep == null ? null : o("id", s(dep, "id"), "name", s(dep, "name")));
    }

    /** 1542: a sickness with its description and the symptoms whose answers point to it. */
    static Object sickness(Req q) {
        JsonObject k = q.store.need("sicknesses", q.var("id"), "疾病"), j = sicknessJson(q, k);
        j.addProperty("description", s(k, "description"));
        JsonArray related = new JsonArray();
        for (JsonObject sy : q.store.all("symptoms")) {
            boolean hit = false;
            for (JsonElement qe : sy.getAsJsonArray("questions"))
                for (JsonElement oe : qe.getAsJsonObject().getAsJsonArray("options")) {
                    JsonObject w = Store.obj(oe.getAsJsonObject(), "sicknesses");
                    if (w != null && w.has(s(k, "id")) && w.get(s(k, "id")).getAsInt() > 0) hit = true;
                }
            if (hit) related.add(symptomJson(sy));
        }
        j.add("symptoms", related);
        j.addProperty("kind", "diag#sickness");
        return j;
    }

    // ---- consultations -----------------------------------------------------------------------

    private static JsonObject last(JsonObject room) {
        JsonArray m = room.has("messages") ? room.getAsJsonArray("messages") : new JsonArray();
        return m.size() == 0 ? null : m.get(m.size() - 1).getAsJsonObject();
    }

    /** Name and picture of a message sender: a user id or a doctor id. */
    private static String[] who(Req q, String id) {
        JsonObject d = q.store.byId("doctors", id);
        if (d != null) return new String[] {s(d, "name"), q.image(s(d, "image"))};
        JsonObject u = q.store.byId("users", id);
        JsonObject img = u == null ? null : UserApi.avatar(q, u);
        return new String[] {u == null ? null : s(u, "nickname"), img == null ? null : s(img, "url")};
    }

    /** A room as 2561 lists it: room_id, patient_id/_name/_avatar_url, content (first message), created_time. */
    static JsonObject roomJson(Req q, JsonObject r) {
        JsonArray m = r.has("messages") ? r.getAsJsonArray("messages") : new JsonArray();
        JsonObject first = m.size() == 0 ? null : m.get(0).getAsJsonObject();
        String[] pat = who(q, s(r, "patient"));
        return o("room_id", s(r, "id"), "patient_id", s(r, "patient"), "patient_name", pat[0], "patient_avatar_url", pat[1],
                "content", first == null ? null : s(first, "content"), "created_time", Store.stamp(s(r, "created")));
    }

    /** A room's messages (2562, 2563): {messages [{from, name, avatar_url, content, time}]}. */
    static JsonObject messagesJson(Req q, JsonObject r) {
        JsonArray out = new JsonArray();
        if (r.has("messages"))
            for (JsonElement e : r.getAsJsonArray("messages")) {
                JsonObject x = e.getAsJsonObject();
                String[] w = who(q, s(x, "from"));
                out.add(o("from", s(x, "from"), "name", w[0], "avatar_url", w[1], "content", s(x, "content"), "time", Store.stamp(s(x, "time"))));
            }
        return o("kind", "consult#room", "messages", out);
    }

    /** The time of a room's last message (of the room when it has none). */
    private static String lastTime(JsonObject r) {
        JsonObject m = last(r);
        return Store.stamp(m != null ? s(m, "time") : s(r, "created"));
    }

    /** 2561: the rooms of a doctor, the latest first. */
    static Object doctorRooms(Req q) {
        JsonObject d = q.store.need("doctors", q.var("d"), "医生");
        List<JsonObject> rooms = q.store.where("rooms", "doctor", s(d, "id"));
        rooms.sort(Comparator.comparing(ContentApi::lastTime).reversed());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : rooms) l.add(roomJson(q, r));
        return Store.items(l, "kind", "consult#rooms");
    }

    private static JsonObject room(Req q) {
        JsonObject r = q.store.need("rooms", q.var("r"), "咨询室");
        if (!q.var("d").equals(s(r, "doctor"))) throw new Fail(404, null, "咨询室不存在");
        return r;
    }

    /** 2562: a room's messages. */
    static Object roomDetail(Req q) { return messagesJson(q, room(q)); }

    /** 2563: {content}: the room's patient writes in it. */
    static Object post(Req q) {
        JsonObject u = q.user(), r = room(q);
        if (!s(u, "id").equals(s(r, "patient"))) throw new Fail(403, "NO_AUTHORITY", "只能在自己的咨询室发言");
        if (empty(q.s("content"))) throw new Fail(400, null, "请输入咨询内容");
        addMessage(r, s(u, "id"), q.s("content").trim());
        return messagesJson(q, r);
    }

    private static void addMessage(JsonObject r, String from, String text) {
        if (!r.has("messages")) r.add("messages", new JsonArray());
        r.getAsJsonArray("messages").add(o("from", from, "content", text, "time", Store.now()));
    }

    /** 2564: my room of this type with the doctor, made on first use: {id}. */
    static Object myRoom(Req q) {
        JsonObject u = q.user(), d = q.store.need("doctors", q.var("d"), "医生");
        if (!Store.b(d, "consultation")) throw new Fail(403, null, "该医生暂不提供在线咨询");
        int type = ContentApi.num(q.var("type"), 1);
        for (JsonObject r : q.store.where("rooms", "doctor", s(d, "id")))
            if (s(u, "id").equals(s(r, "patient")) && Store.i(r, "type", 1) == type) return o("kind", "consult#myRoom", "id", s(r, "id"));
        JsonObject r = o("id", q.store.nextId("room"), "doctor", s(d, "id"), "patient", s(u, "id"), "type", type, "created", Store.now(),
                "messages", new JsonArray());
        q.store.arr("rooms").add(r);
        return o("kind", "consult#myRoom", "id", s(r, "id"));
    }

    /** POST /debug/rooms/{id}/reply {content}: the room's doctor answers; the patient gets a push. */
    static Object doctorReply(Req q) {
        JsonObject r = q.store.need("rooms", q.var("id"), "咨询室");
        if (empty(q.s("content"))) throw new Fail(400, null, "请输入回复内容");
        addMessage(r, s(r, "doctor"), q.s("content").trim());
        JsonObject d = q.store.byId("doctors", s(r, "doctor"));
        addPush(q.store, o("usId", s(r, "patient"), "title", s(d, "name") + "回复了您的咨询", "msgContent", q.s("content").trim(), "taskType", 3));
        return messagesJson(q, r);
    }

    // ---- push --------------------------------------------------------------------------------

    /** Queues a push: {usId, title, msgContent, taskType}. */
    static JsonObject addPush(Store st, JsonObject b) {
        String user = s(b, "usId");
        if (user == null || st.byId("users", user) == null) throw new Fail(404, null, "用户不存在: " + user);
        if (empty(s(b, "title")) || empty(s(b, "msgContent"))) throw new Fail(400, null, "需要title和msgContent");
        JsonObject p = o("id", st.nextId("push"), "user", user, "title", s(b, "title"), "msgContent", s(b, "msgContent"),
                "taskType", Store.i(b, "taskType", 1), "showTime", Store.now(), "sendTime", System.currentTimeMillis(),
                "status", 0, "delivered", false);
        st.arr("pushes").add(p);
        return o("id", s(p, "id"), "kind", "push#queued");
    }

    /** GET /push/pushForPhone?usId=: the user's pushes not yet confirmed (PushData fields), oldest first. */
    static Object pushForPhone(Req q) {
        String user = q.q("usId");
        if (empty(user) || q.store.byId("users", user) == null) throw new Fail(404, null, "用户不存在");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : q.store.where("pushes", "user", user)) {
            if (Store.b(p, "delivered")) continue;
            JsonObject j = p.deepCopy();
            j.remove("user");
            j.remove("delivered");
            if (j.has("imgUrl")) j.addProperty("imgUrl", q.image(s(p, "imgUrl")));
            if (j.has("showTime")) j.addProperty("showTime", Store.stamp(s(p, "showTime")));
            if (Store.s(p, "sendTime") != null && !s(p, "sendTime").matches("\\d+"))   // seed data may give a date
                j.addProperty("sendTime", java.time.LocalDateTime.parse(Store.stamp(s(p, "sendTime")), Store.STAMP)
                        .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
            l.add(j);
        }
        return Store.items(l, "kind", "push#list");
    }

    /** POST /push/pushSuccess {id | ids [...] | items [{id}]}: marks pushes as delivered. */
    static Object pushSuccess(Req q) {
        List<String> ids = new ArrayList<>();
        JsonObject b = q.body();
        for (String k : new String[] {"id", "push_id", "pushId"}) if (s(b, k) != null) ids.add(s(b, k));
        for (String k : new String[] {"ids", "items", "pushdata"})
            if (b.has(k) && b.get(k).isJsonArray())
                for (JsonElement e : b.getAsJsonArray(k)) ids.add(e.isJsonObject() ? s(e.getAsJsonObject(), "id") : e.getAsString());
        int n = 0;
        for (String id : ids) {
            JsonObject p = id == null ? null : q.store.byId("pushes", id);
            if (p != null && !Store.b(p, "delivered")) { p.addProperty("delivered", true); n++; }
        }
        return o("kind", "push#ack", "count", n);
    }

    // ---- upgrade -----------------------------------------------------------------------------

    /** GET /upgrade?os&curUpVersion&hosId&versionType: {upgrade: newer version there?, version, url, description}. */
    static Object upgrade(Req q) {
        JsonObject u = Store.obj(q.store.db, "upgrade");
        if (u == null) throw new Fail(404, null, "没有版本信息");
        String latest = s(u, "version"), cur = q.q("curUpVersion");
        return o("kind", "upgrade#check", "upgrade", !empty(cur) && compare(latest, cur) > 0, "version", latest,
                "url", q.image(s(u, "url")), "description", s(u, "description"), "force", Store.b(u, "force"));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int c = Integer.compare(k < x.length ? num(x[k], 0) : 0, k < y.length ? num(y[k], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }
}
