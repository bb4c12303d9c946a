/*
 * Stand-in for the hospital cloud JSON service (the real one cannot be had), written for this project.
 * HospitalApi (api key "hos"): hospital (769), departments and doctors (770, 771, 773, 777), schedules (775/776),
 * registration type (778), feedback (779), my registrations (1024, 1025, 1027), my patients (1029),
 * pregnancy (1031/1032) and favourite doctors (1033-1036).
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static stubs.cloud.CloudServer.api;
import static stubs.cloud.Store.empty;
import static stubs.cloud.Store.o;
import static stubs.cloud.Store.s;

final class HospitalApi {
    private HospitalApi() {}

    static void routes() {
        api("GET", "hos", "", HospitalApi::hospital);                         // 769
        api("GET", "hos", "/departments", q -> deptList(q, q.store.all("departments")));   // 770
        api("GET", "hos", "/departments/{id}", HospitalApi::department);      // 771
        api("GET", "hos", "/doctors/search", HospitalApi::search);            // 777 ?q=
        api("GET", "hos", "/doctors/{id}", q -> doctorJson(q, q.store.need("doctors", q.var("id"), "医生"), true)); // 773
        api("GET", "hos", "/departments/{id}/schedule", q -> Store.items(schedules(q, q.store.need("departments", q.var("id"), "科室")),
                "kind", "schedule#department"));                                  // 775
        api("GET", "hos", "/doctors/{id}/schedule", q -> Store.items(schedules(q, q.store.need("doctors", q.var("id"), "医生")),
                "kind", "schedule#doctor"));                                      // 776
        api("GET", "hos", "/reg", HospitalApi::regType);                      // 778
        api("POST", "hos", "/opinion", HospitalApi::feedback);                // 779
        api("POST", "hos", "/my/regs", HospitalApi::register);                // 1024
        api("GET", "hos", "/my/regs", HospitalApi::myRegs);                   // 1025
        api("GET", "hos", "/my/regs/{id}/password.png", HospitalApi::regCode);// 1027
        api("GET", "hos", "/my/patients", q -> Store.items(patients(q, q.user()), "kind", "patient#list")); // 1029
        api("GET", "hos", "/my/stores/doctors", HospitalApi::storedDoctors);  // 1033
        api("GET", "hos", "/my/stores/doctors/{id}", q -> o("status", storedDoctor(q, q.user(), q.var("id")) != null ? 1 : 0)); // 1034
        api("POST", "hos", "/my/stores/doctors/{id}", HospitalApi::storeDoctor);    // 1035
        api("DELETE", "hos", "/my/stores/doctors/{id}", HospitalApi::unstoreDoctor); // 1036
        api("GET", "hos", "/my/pregnancy", HospitalApi::pregnancy);           // 1031
        api("POST", "hos", "/my/pregnancy", HospitalApi::setPregnancy);       // 1032
    }

    /** 769: the hospital record with picture URLs and counts worked out. */
    static Object hospital(Req q) {
        JsonObject h = q.store.hospital().deepCopy();
        h.add("image", q.imageObj(s(h, "image")) == null ? new JsonObject() : q.imageObj(s(h, "image")));
        JsonArray pics = new JsonArray();
        if (h.has("images")) for (JsonElement e : h.getAsJsonArray("images")) pics.add(q.imageObj(e.getAsString()));
        h.add("images", pics);
        h.addProperty("kind", "hospital#detail");
        h.addProperty("department_count", q.store.all("departments").size());
        h.addProperty("doctor_count", q.store.all("doctors").size());
        h.addProperty("expert_count", q.store.all("doctors").stream().filter(d -> Store.b(d, "expert")).count());
        return h;
    }

    // ---- pregnancy ---------------------------------------------------------------------------

    /** 1031: {lmp, expect (yyyy-MM-dd), remind, week, day, days_left, description (HTML for the week)}. */
    static Object pregnancy(Req q) {
        JsonObject u = q.user();
        JsonObject p = q.store.where("pregnancy", "user", s(u, "id")).stream().findFirst().orElse(null);
        return pregnancyReply(q, p);
    }

    /** 1032: {lmp, expect, remind}. The last period may not be in the future; the due date must follow it. */
    static Object setPregnancy(Req q) {
        JsonObject u = q.user();
        LocalDate lmp = Store.date(q.s("lmp")), expect = Store.date(q.s("expect"));
        if (lmp == null || !q.s("lmp").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, null, "末次月经日期格式应为yyyy-MM-dd");
        if (expect == null || !q.s("expect").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, null, "预产期格式应为yyyy-MM-dd");
        if (lmp.isAfter(Store.today())) throw new Fail(400, null, "末次月经日期不能晚于今天");
        if (!expect.isAfter(lmp)) throw new Fail(400, null, "预产期必须晚于末次月经日期");
        JsonObject p = q.store.where("pregnancy", "user", s(u, "id")).stream().findFirst().orElse(null);
        if (p == null) q.store.arr("pregnancy").add(p = o("user", s(u, "id")));
        p.addProperty("lmp", lmp.format(Store.ISO_DAY));
        p.addProperty("expect", expect.format(Store.ISO_DAY));
        p.addProperty("remind", Store.i(q.body(), "remind", 0) != 0 ? 1 : 0);
        p.addProperty("updated", Store.now());
        return pregnancyReply(q, p);
    }

    private static JsonObject pregnancyReply(Req q, JsonObject p) {
        if (p == null) return o("kind", "pregnancy#none", "remind", 0, "description", tip(q, -1, 0, 0));
        LocalDate lmp = Store.date(s(p, "lmp")), expect = Store.date(s(p, "expect"));
        long days = ChronoUnit.DAYS.between(lmp, Store.today()), left = ChronoUnit.DAYS.between(Store.today(), expect);
        int week = (int) (days / 7);
        return o("kind", "pregnancy#detail", "lmp", lmp.format(Store.ISO_DAY), "expect", expect.format(Store.ISO_DAY),
                "remind", Store.i(p, "remind", 0), "week", week, "day", (int) (days % 7), "days_left", left,
                "description", tip(q, week, (int) (days % 7), left));
    }

    /** The HTML for a pregnancy week, from the "pregnancy_tips" records (week -1: nothing recorded yet). */
    private static String tip(Req q, int week, int day, long left) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (week < 0) html.append("<h3>欢迎使用健康孕妈</h3><p>请设置末次月经日期，系统将推算预产期并按孕周推送保健知识。</p>");
        else if (left < 0) html.append("<h3>已过预产期").append(-left).append("天</h3><p>请尽快到产科门诊就诊。</p>");
        else html.append("<h3>孕").append(week).append("周").append(day > 0 ? "+" + day + "天" : "")
                .append("</h3><p>距离预产期还有").append(left).append("天。</p>");
        for (JsonObject t : q.store.all("pregnancy_tips"))
            if (week >= Store.i(t, "from_week", 0) && week <= Store.i(t, "to_week", 99))
                html.append("<h4>").append(s(t, "title")).append("</h4>").append(s(t, "html"));
        return html.append("</body></html>").toString();
    }

    // ---- departments and doctors -------------------------------------------------------------

    /** DepartmentData: {id, name, address, description, image.url, time {am [from,to], pm [from,to]}, doctor_count}. */
    static JsonObject deptJson(Req q, JsonObject d) {
        return o("id", s(d, "id"), "name", s(d, "name"), "address", s(d, "address"), "description", s(d, "description"),
                "image", q.imageObj(s(d, "image")) == null ? new JsonObject() : q.imageObj(s(d, "image")),
                "time", Store.obj(d, "time"), "tel", s(d, "tel"),
                "doctor_count", q.store.where("doctors", "department", s(d, "id")).size());
    }

    static JsonObject deptList(Req q, List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : l) out.add(deptJson(q, d));
        return Store.items(out, "kind", "department#list");
    }

    /** 771: a department and its doctors. */
    static Object department(Req q) {
        JsonObject d = q.store.need("departments", q.var("id"), "科室"), j = deptJson(q, d);
        j.add("doctors", docList(q, q.store.where("doctors", "department", s(d, "id"))).get("items"));
        j.addProperty("kind", "department#detail");
        return j;
    }

    /** DoctorData: {id, name, department {id, name}, title, description, image.url, expert}. */
    static JsonObject doctorJson(Req q, JsonObject d, boolean detail) {
        JsonObject dep = q.store.byId("departments", s(d, "department"));
        JsonObject j = o("id", s(d, "id"), "name", s(d, "name"), "department", o("id", s(d, "department"), "name", s(dep, "name")),
                "title", s(d, "title"), "description", s(d, "description"), "expert", Store.b(d, "expert"),
                "image", q.imageObj(s(d, "image")) == null ? new JsonObject() : q.imageObj(s(d, "image")));
        if (detail) {
            j.addProperty("kind", "doctor#detail");
            j.addProperty("speciality", s(d, "speciality"));
            j.addProperty("consultation", Store.b(d, "consultation"));
            JsonObject u = q.userOrNull();
            if (u != null) j.addProperty("stored", storedDoctor(q, u, s(d, "id")) != null ? 1 : 0);
        }
        return j;
    }

    static JsonObject docList(Req q, List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : l) out.add(doctorJson(q, d, false));
        return Store.items(out, "kind", "doctor#list");
    }

    /** 777: ?q= matched against the doctor's name, title, speciality and department name. */
    static Object search(Req q) {
        String key = q.q("q");
        if (empty(key)) throw new Fail(400, null, "请输入搜索关键字");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : q.store.all("doctors")) {
            JsonObject dep = q.store.byId("departments", s(d, "department"));
            String text = s(d, "name") + " " + s(d, "title") + " " + s(d, "speciality") + " " + s(dep, "name");
            if (text.contains(key.trim())) l.add(d);
        }
        JsonObject r = docList(q, l);
        r.addProperty("q", key);
        return r;
    }

    /** 778: how to register: {type 0 online / 1 by phone, tel}. */
    static Object regType(Req q) {
        JsonObject r = Store.obj(q.store.hospital(), "registration");
        return o("kind", "hospital#reg", "type", Store.i(r, "type", 0), "tel", s(r, "tel"));
    }

    // ---- schedules ---------------------------------------------------------------------------

    /**
     * The next "schedule_days" days (from today) of a doctor's or department's "week" pattern
     * ([{day 1-7, shift 1 am / 2 pm / 3 all day, cost, quota}]). remain = quota - live bookings;
     * status 1 free, 2 full, 3 stopped (a "stops" date). ScheduleData: {id, date yyyyMMdd, day, shift, cost, remain, status}.
     */
    static List<JsonObject> schedules(Req q, JsonObject owner) {
        List<JsonObject> out = new ArrayList<>();
        List<LocalDate> stops = new ArrayList<>();
        if (owner.has("stops")) for (JsonElement e : owner.getAsJsonArray("stops")) stops.add(Store.date(e.getAsString()));
        LocalDate today = Store.today();
        for (int k = 0; k < q.store.setting("schedule_days", 7); k++) {
            LocalDate day = today.plusDays(k);
            if (!owner.has("week")) break;
            for (JsonElement e : owner.getAsJsonArray("week")) {
                JsonObject w = e.getAsJsonObject();
                if (Store.i(w, "day", 0) != day.getDayOfWeek().getValue()) continue;
                int shift = Store.i(w, "shift", 3), quota = Store.i(w, "quota", 0);
                String id = s(owner, "id") + "-" + day.format(Store.DAY) + "-" + shift;
                int remain = Math.max(0, quota - booked(q, id));
                int status = stops.contains(day) ? 3 : remain > 0 ? 1 : 2;
                out.add(o("id", id, "date", day.format(Store.DAY), "day", Store.weekday(day), "shift", shift,
                        "cost", w.get("cost") == null ? 0 : w.get("cost").getAsDouble(), "remain", status == 3 ? 0 : remain,
                        "quota", quota, "status", status));
            }
        }
        return out;
    }

    private static int booked(Req q, String scheduleId) {
        int n = 0;
        for (JsonObject r : q.store.where("registrations", "schedule", scheduleId)) if (Store.i(r, "status", 0) != 2) n++;
        return n;
    }

    /** A schedule by id ("{owner}-{yyyyMMdd}-{shift}"), worked out again now, with its owner. */
    private static JsonObject[] schedule(Req q, String id) {
        if (empty(id) || id.lastIndexOf('-') < 0) throw new Fail(400, null, "请选择号源");
        String ownerId = id.substring(0, Math.max(0, id.length() - 11));
        JsonObject owner = q.store.byId("doctors", ownerId);
        if (owner == null) owner = q.store.byId("departments", ownerId);
        if (owner != null) for (JsonObject sc : schedules(q, owner)) if (id.equals(s(sc, "id"))) return new JsonObject[] {sc, owner};
        throw new Fail(404, null, "号源不存在或已过期");
    }

    // ---- registrations -----------------------------------------------------------------------

    /** PatientData: {id, name, card, phone, sex (0 female / 1 male)}. */
    static List<JsonObject> patients(Req q, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : q.store.where("patients", "user", s(u, "id")))
            out.add(o("id", s(p, "id"), "name", s(p, "name"), "card", s(p, "card"), "phone", s(p, "phone"), "sex", Store.i(p, "sex", 0)));
        return out;
    }

    /**
     * 1024: {schedule_id | schedule {id} | schedule_data {id}} and {patient_id | patient {name, card, phone, sex}};
     * without a patient the user's first one is used. Takes one place of the schedule.
     */
    static Object register(Req q) {
        JsonObject u = q.user(), b = q.body();
        String sid = q.s("schedule_id");
        if (sid == null && Store.obj(b, "schedule") != null) sid = s(Store.obj(b, "schedule"), "id");
        if (sid == null && Store.obj(b, "schedule_data") != null) sid = s(Store.obj(b, "schedule_data"), "id");
        JsonObject[] found = schedule(q, sid);
        JsonObject sc = found[0], owner = found[1];
        if (Store.i(sc, "status", 0) == 3) throw new Fail(409, null, "该时段已停诊");
        if (Store.i(sc, "status", 0) != 1) throw new Fail(409, null, "该时段已约满");
        JsonObject patient = null;
        List<JsonObject> mine = patients(q, u);
        if (!empty(q.s("patient_id"))) {
            for (JsonObject p : mine) if (q.s("patient_id").equals(s(p, "id"))) patient = p;
            if (patient == null) throw new Fail(404, null, "就诊人不存在");
        } else if (Store.obj(b, "patient") != null) {
            JsonObject p = Store.obj(b, "patient");
            if (empty(s(p, "name"))) throw new Fail(400, null, "请填写就诊人姓名");
            for (JsonObject m : mine) if (s(p, "name").equals(s(m, "name")) && java.util.Objects.equals(s(p, "card"), s(m, "card"))) patient = m;
            if (patient == null) {
                patient = o("id", q.store.nextId("p"), "user", s(u, "id"), "name", s(p, "name"), "card", s(p, "card"),
                        "phone", s(p, "phone") != null ? s(p, "phone") : s(u, "phone"), "sex", Store.i(p, "sex", 0));
                q.store.arr("patients").add(patient);
                patient = patients(q, u).get(patients(q, u).size() - 1);
            }
        } else if (!mine.isEmpty()) {
            patient = mine.get(0);
        } else throw new Fail(400, null, "请选择就诊人");
        for (JsonObject r : q.store.where("registrations", "schedule", s(sc, "id")))
            if (Store.i(r, "status", 0) == 0 && s(patient, "id").equals(s(Store.obj(r, "patient"), "id")))
                throw new Fail(409, null, "该就诊人已预约此号源");
        boolean byDoctor = q.store.byId("doctors", s(owner, "id")) == owner;
        JsonObject dep = byDoctor ? q.store.byId("departments", s(owner, "department")) : owner;
        JsonObject reg = o("id", q.store.nextId("r"), "user", s(u, "id"), "schedule", s(sc, "id"),
                "password", String.format("%06d", q.store.random.nextInt(1_000_000)), "status", 0, "created", Store.now(),
                "cost", sc.get("cost"), "expect", o("date", s(sc, "date"), "day", s(sc, "day"), "shift", Store.i(sc, "shift", 0)),
                "patient", patient, "doctor", byDoctor ? o("id", s(owner, "id"), "name", s(owner, "name")) : null,
                "department", o("id", s(dep, "id"), "name", s(dep, "name")));
        q.store.arr("registrations").add(reg);
        ContentApi.addPush(q.store, o("usId", s(u, "id"), "title", "预约成功",
                "msgContent", s(patient, "name") + "，您已预约" + s(sc, "date") + " " + s(sc, "day") + (byDoctor ? s(owner, "name") : s(dep, "name"))
                        + "，取号密码" + s(reg, "password") + "。", "taskType", 2));
        JsonObject r = regJson(q, reg);
        r.addProperty("kind", "registration#new");
        return r;
    }

    /** RegisterData: {id, password, status (0 booked, 1 visited, 2 cancelled), expect {date, day, shift}, patient, doctor, department, cost, created, image.url}. */
    static JsonObject regJson(Req q, JsonObject r) {
        JsonObject j = r.deepCopy();
        j.remove("user");
        j.remove("schedule");
        j.addProperty("created", Store.stamp(s(r, "created")));
        j.add("image", o("url", q.apiUrl("hos", "/my/regs/" + s(r, "id") + "/password.png")));
        return j;
    }

    private static JsonObject myReg(Req q) {
        JsonObject u = q.user(), r = q.store.need("registrations", q.var("id"), "预约");
        if (!s(u, "id").equals(s(r, "user"))) throw new Fail(404, null, "预约不存在");
        return r;
    }

    /** 1025: my registrations, newest first. */
    static Object myRegs(Req q) {
        JsonObject u = q.user();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : q.store.where("registrations", "user", s(u, "id"))) l.add(regJson(q, r));
        l.sort((a, b) -> String.valueOf(s(b, "created")).compareTo(String.valueOf(s(a, "created"))));
        return Store.items(l, "kind", "registration#list");
    }

    /** 1027: the credential picture (a plain picture where the app shows the QR code). */
    static Object regCode(Req q) {
        JsonObject r = myReg(q);
        if (Store.i(r, "status", 0) == 2) throw new Fail(410, null, "预约已取消");
        return new CloudServer.Bin(Png.TYPE, Png.color(0x000000, 200, 200));
    }

    // ---- favourite doctors -------------------------------------------------------------------

    static JsonObject storedDoctor(Req q, JsonObject u, String doctorId) {
        for (JsonObject f : q.store.where("favourite_doctors", "user", s(u, "id"))) if (doctorId.equals(s(f, "doctor"))) return f;
        return null;
    }

    /** 1033: my favourite doctors (DoctorData items). */
    static Object storedDoctors(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : q.store.where("favourite_doctors", "user", s(q.user(), "id"))) {
            JsonObject d = q.store.byId("doctors", s(f, "doctor"));
            if (d != null) l.add(d);
        }
        return docList(q, l);
    }

    /** 1035: adds a favourite (body = DoctorData, the id is the URL's); {status: 1}. */
    static Object storeDoctor(Req q) {
        JsonObject u = q.user();
        q.store.need("doctors", q.var("id"), "医生");
        if (storedDoctor(q, u, q.var("id")) == null)
            q.store.arr("favourite_doctors").add(o("user", s(u, "id"), "doctor", q.var("id"), "created", Store.now()));
        return o("status", 1);
    }

    /** 1036: removes a favourite; {status: 0}. */
    static Object unstoreDoctor(Req q) {
        JsonObject f = storedDoctor(q, q.user(), q.var("id"));
        if (f != null) q.store.remove("favourite_doctors", f);
        return o("status", 0);
    }

    // ---- feedback ----------------------------------------------------------------------------

    /** 779: {content, email, tohospital 0/1, tocloud 0/1}. */
    static Object feedback(Req q) {
        String content = q.s("content"), email = q.s("email");
        if (empty(content)) throw new Fail(400, null, "请填写反馈内容");
        if (content.length() > 500) throw new Fail(400, null, "反馈内容不能超过500字");
        if (!empty(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, null, "邮箱格式不正确");
        int toH = Store.i(q.body(), "tohospital", 0), toC = Store.i(q.body(), "tocloud", 0);
        if (toH == 0 && toC == 0) throw new Fail(400, null, "请选择反馈对象");
        JsonObject u = q.userOrNull();
        JsonObject f = o("id", q.store.nextId("f"), "user", u == null ? null : s(u, "id"), "content", content.trim(), "email", email,
                "tohospital", toH, "tocloud", toC, "created", Store.now());
        q.store.arr("feedback").add(f);
        return o("kind", "feedback#new", "id", s(f, "id"));
    }
}
