/*
 * Stand-in for the hospital's SOAP web service (the real one cannot be had), written for this
 * project. Not hospital code.
 *
 * BookingDesk: appointment booking (CallCenterForReservation). Port 1333 answers for the main
 * (west/centre) campus, port 1334 for the east campus; departments carry a "campus" tag. Doctors'
 * timetables are weekly ("duty": weekday 1-7 → "am" | "pm" | "all"); bookable days are tomorrow
 * and the following bookingDays-1 days; each half day offers the times listed under "periods"
 * ("1" = morning, "2" = afternoon), less the ones already booked. Patients (就诊人) and area codes
 * live here too.
 */
package stubs.hospital;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.hospital.HospitalServer.Call;
import stubs.hospital.HospitalServer.Command;

import static stubs.hospital.Store.fail;
import static stubs.hospital.Store.ok;
import static stubs.hospital.Store.str;

final class BookingDesk {

    private static final String[] DOCTOR_FIELDS = {"PID", "Doctor_ID", "Subject", "Gender", "Dept_id",
        "Profession", "Skill", "Introduce", "Thumb", "Dept_Name", "PSubject"};
    private static final String[] ATTEN_STRINGS = {"UParentId", "URealNm", "USex", "UIdCard", "UAddress",
        "UPostCode", "UMobile", "UBlackList", "UAreaCode"};

    private BookingDesk() {
    }

    static void register(Map<String, Command> m) {
        m.put("GETDEPARTCLASS", BookingDesk::deptClasses);
        m.put("GETDEPARTINFO", BookingDesk::departments);
        m.put("GetDoctorInfo", BookingDesk::doctors); // also GETDOCTORINFO: the map ignores case
        m.put("GETDOCTORDUTY", BookingDesk::duty);
        m.put("GetDoctorNumber", BookingDesk::numbers);
        m.put("RESERVATION", BookingDesk::reserve);
        m.put("RESERVATIONLIST", BookingDesk::reservationList);
        m.put("RESERVATIONCANCEL", BookingDesk::cancel);
        m.put("GETATTENLIST", BookingDesk::attenList);
        m.put("INSERTUSERATTEN", BookingDesk::insertAtten);
        m.put("UPDATEUSERATTEN", BookingDesk::updateAtten);
        m.put("DELETEUSERATTEN", BookingDesk::deleteAtten);
        m.put("GetAreaCode", BookingDesk::areas);
    }

    // ---------------------------------------------------------------- departments and doctors

    /** Request DivisionRequest (BaseBean only); reply DeptList[{DeptClassID, DeptClassName}]. */
    static Object deptClasses(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject o : c.store.rows("deptClasses", o -> c.campus.equals(str(o, "campus")))) {
            list.add(Store.pick(o, "DeptClassID", "DeptClassName"));
        }
        JsonObject r = ok("查询成功");
        r.add("DeptList", list);
        return r;
    }

    /** Request DivisionSubRequest{DeptClassID} (absent on the east campus: all departments). */
    static Object departments(Call c) {
        String cls = c.s("DeptClassID");
        JsonArray list = new JsonArray();
        for (JsonObject o : c.store.rows("departments", o -> c.campus.equals(str(o, "campus"))
                && (cls.isEmpty() || cls.equals(str(o, "DeptClassID"))))) {
            list.add(Store.pick(o, "DeptID", "DeptName", "Address", "DeptClassID"));
        }
        JsonObject r = ok(list.size() == 0 ? "该科室分类下暂无科室" : "查询成功");
        r.add("DeptList", list);
        return r;
    }

    /**
     * GetDoctorInfo (list and search) and GETDOCTORINFO (one doctor). Request DoctorItem:
     * Doctor_ID (one doctor), PID (department id), Subject (part of a doctor's or department's
     * name). Reply DoctorList[DoctorItem], DoctorPhotoURL.
     */
    static Object doctors(Call c) {
        String id = c.s("Doctor_ID");
        String dept = c.s("PID");
        String text = c.s("Subject");
        JsonArray list = new JsonArray();
        for (JsonObject d : c.store.rows("doctors", o -> true)) {
            JsonObject dep = department(c.store, str(d, "Dept_id"));
            if (dep == null || !c.campus.equals(str(dep, "campus"))) {
                continue;
            }
            if (!id.isEmpty() && !id.equals(str(d, "Doctor_ID"))) {
                continue;
            }
            if (!dept.isEmpty() && !dept.equals(str(d, "Dept_id"))) {
                continue;
            }
            if (!text.isEmpty() && !str(d, "Subject").contains(text) && !str(dep, "DeptName").contains(text)) {
                continue;
            }
            list.add(doctorItem(c.store, d));
        }
        JsonObject r = ok(list.size() == 0 ? "没有找到符合条件的医生" : "查询成功");
        r.add("DoctorList", list);
        r.addProperty("DoctorPhotoURL", str(c.store.data, "photoUrl"));
        return r;
    }

    /**
     * Request ScheduleAndDoctorRequest{doctor_id, department_code}. Reply dutyItem[{date, am, pm}]
     * for the bookable days the doctor works; am/pm is "" (no bookable number) or the text of a
     * LisAdvanceTimeRequest {"did","d","t"} that the app passes back to GetDoctorNumber.
     */
    static Object duty(Call c) {
        JsonObject d = doctor(c, c.s("doctor_id"));
        if (d == null) {
            return fail(1, "医生不存在");
        }
        JsonArray rows = new JsonArray();
        int open = 0;
        for (LocalDate day : window(c.store)) {
            if (!works(d, day, "1") && !works(d, day, "2")) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("date", day.format(Store.DAY));
            for (String t : new String[] {"1", "2"}) {
                String cell = "";
                if (works(d, day, t) && !free(c.store, d, day, t).isEmpty()) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("did", str(d, "Doctor_ID"));
                    slot.addProperty("d", day.format(Store.DAY));
                    slot.addProperty("t", t);
                    cell = slot.toString();
                    open++;
                }
                row.addProperty("1".equals(t) ? "am" : "pm", cell);
            }
            rows.add(row);
        }
        JsonObject r = ok(open == 0 ? "该医生近期没有可预约的号源" : "该医生近期共有" + open + "个可预约时段");
        r.add("dutyItem", rows);
        return r;
    }

    /**
     * Request LisAdvanceTimeRequest{did, d, t} (east adds uk, sic). Reply DoctorNumber[{Num}] with
     * the free times ("HHMM") of that half day.
     */
    static Object numbers(Call c) {
        JsonObject d = doctor(c, c.s("did"));
        if (d == null) {
            return fail(1, "医生不存在");
        }
        LocalDate day = Store.parseDate(c.s("d"));
        String t = c.s("t");
        String problem = checkDay(c.store, d, day, t);
        if (problem != null) {
            return fail(2, problem);
        }
        List<String> free = free(c.store, d, day, t);
        if (free.isEmpty()) {
            return fail(3, "该时段号源已约满，请选择其他时段");
        }
        if (Store.EAST.equals(c.campus) && !c.s("uk").isEmpty()) {
            JsonObject pick = new JsonObject();
            pick.addProperty("d", day.format(Store.DAY));
            pick.addProperty("t", t);
            c.store.eastPicks.put(c.s("uk") + "|" + str(d, "Doctor_ID"), pick);
        }
        JsonArray list = new JsonArray();
        for (String n : free) {
            JsonObject o = new JsonObject();
            o.addProperty("Num", n);
            list.add(o);
        }
        JsonObject r = ok("查询成功");
        r.add("DoctorNumber", list);
        return r;
    }

    // ---------------------------------------------------------------- bookings

    /**
     * West: AdvanceResultRequest{uk, did, schdate, schtime, ordertime, realname, id_card, txttele,
     * gender, addr, region_code}. East: AdvanceResultEastRequest{uk, sic (doctor), tn (time),
     * realname, ...}; its day and half day are those of the user's last GetDoctorNumber query for
     * that doctor. Reply DoctorName, DeptName, RTime, IDCard, PatiName, TelNum; a refusal carries
     * PHPReturn{error_msg}, which the app shows.
     */
    static Object reserve(Call c) {
        JsonObject user = c.store.userByHash(c.s("uk"));
        if (user == null) {
            return refuse(1, "登录信息已失效，请重新登录");
        }
        boolean east = c.req().has("sic") || c.req().has("tn");
        String did = east ? c.s("sic") : c.s("did");
        String time = (east ? c.s("tn") : c.s("schtime")).replace(":", "");
        JsonObject d = doctor(c, did);
        if (d == null) {
            return refuse(2, "医生不存在");
        }
        LocalDate day;
        String t;
        if (east) {
            JsonObject pick = c.store.eastPicks.get(c.s("uk") + "|" + did);
            if (pick != null) {
                day = Store.parseDate(str(pick, "d"));
                t = str(pick, "t");
            } else {
                day = null;
                t = "";
                for (LocalDate x : window(c.store)) {
                    for (String p : new String[] {"1", "2"}) {
                        if (day == null && works(d, x, p) && free(c.store, d, x, p).contains(time)) {
                            day = x;
                            t = p;
                        }
                    }
                }
                if (day == null) {
                    return refuse(3, "该号源已被预约，请选择其他时间");
                }
            }
        } else {
            day = Store.parseDate(c.s("schdate"));
            t = c.s("ordertime");
        }
        String problem = checkDay(c.store, d, day, t);
        if (problem != null) {
            return refuse(4, problem);
        }
        if (!times(c.store, d, t).contains(time)) {
            return refuse(5, "请选择就诊时间");
        }
        String name = c.s("realname");
        String card = c.s("id_card");
        if (name.isEmpty() || card.isEmpty()) {
            return refuse(6, "请选择就诊人");
        }
        String date = day.format(Store.DAY);
        String doctorId = str(d, "Doctor_ID");
        if (!free(c.store, d, day, t).contains(time)) {
            return refuse(7, "该号源已被预约，请选择其他时间");
        }
        for (JsonObject b : active(c.store)) {
            if (doctorId.equals(str(b, "doctor")) && date.equals(bookingDate(c.store, b).format(Store.DAY))
                    && card.equalsIgnoreCase(str(b, "id_card"))) {
                return refuse(8, name + "当天已预约过该医生，不能重复预约");
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("log_id", String.valueOf(c.store.nextInt("bookings", "log_id", 1000)));
        b.addProperty("UserId", str(user, "UserId"));
        b.addProperty("campus", c.campus);
        b.addProperty("doctor", doctorId);
        b.addProperty("date", date);
        b.addProperty("period", t);
        b.addProperty("time", time);
        b.addProperty("realname", name);
        b.addProperty("id_card", card);
        b.addProperty("txttele", c.s("txttele"));
        b.addProperty("gender", c.s("gender"));
        b.addProperty("addr", c.s("addr"));
        b.addProperty("region_code", c.s("region_code"));
        b.addProperty("txtmem", c.s("txtmem"));
        b.addProperty("status", "1");
        b.addProperty("created", c.store.now());
        c.store.table("bookings").add(b);
        c.store.eastPicks.remove(c.s("uk") + "|" + did);

        JsonObject dep = department(c.store, str(d, "Dept_id"));
        JsonObject r = ok("预约成功，请于就诊当天凭身份证到" + str(dep, "Address") + "取号就诊");
        r.addProperty("DoctorName", str(d, "Subject"));
        r.addProperty("DeptName", str(dep, "DeptName"));
        r.addProperty("RTime", rTime(c.store, b));
        r.addProperty("IDCard", card);
        r.addProperty("PatiName", name);
        r.addProperty("TelNum", c.s("txttele"));
        JsonObject php = new JsonObject();
        php.addProperty("error_msg", "");
        php.addProperty("log_id", str(b, "log_id"));
        r.add("PHPReturn", php);
        return r;
    }

    /**
     * Request AdvanceListRequest{uk, pg} (pg = page from 0, 20 a page). Reply PHPReturn{rows[
     * {log_id, schdl_date, schdl_time, name, id_card, doctor_name, order_flag, flag_name,
     * doctor_code}], total}. order_flag "1" = booked and cancellable, "2" = day reached. Cancelled
     * bookings are not listed. On the east campus id_card carries the phone number (the app labels
     * that column 手机号 there).
     */
    static Object reservationList(Call c) {
        JsonObject user = c.store.userByHash(c.s("uk"));
        if (user == null) {
            return fail(1, "登录信息已失效，请重新登录");
        }
        String uid = str(user, "UserId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject b : active(c.store)) {
            if (uid.equals(str(b, "UserId")) && c.campus.equals(campusOf(b))) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparing((JsonObject b) -> bookingDate(c.store, b))
                .thenComparing(b -> str(b, "time")).reversed());
        int page = Math.max(0, (int) Store.num(c.req(), "pg"));
        JsonArray rows = new JsonArray();
        for (int i = page * 20; i < Math.min(mine.size(), page * 20 + 20); i++) {
            JsonObject b = mine.get(i);
            JsonObject d = c.store.find("doctors", "Doctor_ID", str(b, "doctor"));
            boolean open = bookingDate(c.store, b).isAfter(c.store.today());
            JsonObject row = new JsonObject();
            row.addProperty("log_id", str(b, "log_id"));
            row.addProperty("schdl_date", bookingDate(c.store, b).format(Store.DAY));
            row.addProperty("schdl_time", hhmm(str(b, "time")));
            row.addProperty("name", str(b, "realname"));
            row.addProperty("id_card", Store.EAST.equals(c.campus) ? str(b, "txttele") : str(b, "id_card"));
            row.addProperty("doctor_name", str(d, "Subject"));
            row.addProperty("order_flag", open ? "1" : "2");
            row.addProperty("flag_name", open ? "已预约" : "已过期");
            row.addProperty("doctor_code", str(b, "doctor"));
            rows.add(row);
        }
        JsonObject php = new JsonObject();
        php.add("rows", rows);
        php.addProperty("total", String.valueOf(mine.size()));
        php.addProperty("page", String.valueOf(page));
        JsonObject r = ok(mine.isEmpty() ? "暂无预约记录" : "查询成功");
        r.add("PHPReturn", php);
        return r;
    }

    /** Request AdvanceListCancelRequest{uk, log_id}; frees the time. */
    static Object cancel(Call c) {
        JsonObject user = c.store.userByHash(c.s("uk"));
        if (user == null) {
            return fail(1, "登录信息已失效，请重新登录");
        }
        JsonObject b = c.store.find("bookings", "log_id", c.s("log_id"));
        if (b == null || !"1".equals(str(b, "status")) || !str(user, "UserId").equals(str(b, "UserId"))) {
            return fail(2, "预约记录不存在或已取消");
        }
        if (!bookingDate(c.store, b).isAfter(c.store.today())) {
            return fail(3, "就诊当天及之前的预约不能取消");
        }
        b.addProperty("status", "0");
        b.addProperty("cancelled", c.store.now());
        return ok("已取消预约");
    }

    // ---------------------------------------------------------------- patients (UserRatten)

    /** Request UserRatten{UParentId = account UserId}; reply UserAttenList[UserRatten]. */
    static Object attenList(Call c) {
        String parent = c.s("UParentId");
        if (parent.isEmpty()) {
            return fail(1, "请先登录");
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : c.store.rows("attendees", o -> parent.equals(str(o, "UParentId")))) {
            list.add(attenItem(a));
        }
        JsonObject r = ok(list.size() == 0 ? "您还没有添加就诊人" : "查询成功");
        r.add("UserAttenList", list);
        return r;
    }

    static Object insertAtten(Call c) {
        JsonObject q = c.req();
        String parent = c.s("UParentId");
        if (c.store.user(parent) == null) {
            return fail(1, "请先登录");
        }
        String problem = checkAtten(q);
        if (problem != null) {
            return fail(2, problem);
        }
        String card = c.s("UIdCard");
        if (c.store.first("attendees", o -> parent.equals(str(o, "UParentId"))
                && card.equalsIgnoreCase(str(o, "UIdCard"))) != null) {
            return fail(3, "该身份证号的就诊人已存在");
        }
        JsonObject a = new JsonObject();
        a.addProperty("UserId", c.store.nextInt("attendees", "UserId", 0));
        copyAtten(q, a);
        a.addProperty("UParentId", parent);
        c.store.table("attendees").add(a);
        fixDefault(c.store, a);
        return ok("就诊人添加成功");
    }

    static Object updateAtten(Call c) {
        JsonObject q = c.req();
        JsonObject a = attendee(c.store, c.s("UserId"));
        if (a == null) {
            return fail(1, "就诊人不存在");
        }
        if (!c.s("UParentId").isEmpty() && !c.s("UParentId").equals(str(a, "UParentId"))) {
            return fail(2, "不能修改其他用户的就诊人");
        }
        String problem = checkAtten(q);
        if (problem != null) {
            return fail(3, problem);
        }
        String parent = str(a, "UParentId");
        String card = c.s("UIdCard");
        if (c.store.first("attendees", o -> o != a && parent.equals(str(o, "UParentId"))
                && card.equalsIgnoreCase(str(o, "UIdCard"))) != null) {
            return fail(4, "该身份证号的就诊人已存在");
        }
        copyAtten(q, a);
        a.addProperty("UParentId", parent);
        fixDefault(c.store, a);
        return ok("就诊人信息已修改");
    }

    /** Request UserRatten with only UserId. */
    static Object deleteAtten(Call c) {
        JsonObject a = attendee(c.store, c.s("UserId"));
        if (a == null) {
            return fail(1, "就诊人不存在");
        }
        c.store.table("attendees").remove(a);
        return ok("就诊人已删除");
    }

    /** Request LisAreaInfoRequest{ParentID} ("0" = provinces); reply Items[{id, code, name}]. */
    static Object areas(Call c) {
        String parent = c.s("ParentID").isEmpty() ? "0" : c.s("ParentID");
        JsonArray items = new JsonArray();
        for (JsonObject o : c.store.rows("areas", o -> parent.equals(str(o, "parent")))) {
            items.add(Store.pick(o, "id", "code", "name"));
        }
        if (items.size() == 0) {
            JsonObject r = fail(1, "没有下级区域");
            r.add("Items", items);
            return r;
        }
        JsonObject r = ok("查询成功");
        r.add("Items", items);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject refuse(int code, String message) {
        JsonObject r = fail(code, message);
        JsonObject php = new JsonObject();
        php.addProperty("error_msg", message);
        r.add("PHPReturn", php);
        return r;
    }

    static JsonObject department(Store s, String id) {
        return s.find("departments", "DeptID", id);
    }

    /** A doctor of the caller's campus. */
    private static JsonObject doctor(Call c, String id) {
        JsonObject d = c.store.find("doctors", "Doctor_ID", id);
        JsonObject dep = d == null ? null : department(c.store, str(d, "Dept_id"));
        return dep != null && c.campus.equals(str(dep, "campus")) ? d : null;
    }

    private static JsonObject doctorItem(Store s, JsonObject d) {
        JsonObject dep = department(s, str(d, "Dept_id"));
        JsonObject o = new JsonObject();
        for (String k : DOCTOR_FIELDS) {
            o.addProperty(k, str(d, k));
        }
        o.addProperty("PID", str(d, "Dept_id"));
        o.addProperty("Dept_Name", str(dep, "DeptName"));
        return o;
    }

    static List<LocalDate> window(Store s) {
        List<LocalDate> days = new ArrayList<>();
        int n = (int) Store.num(s.data, "bookingDays");
        for (int i = 1; i <= (n > 0 ? n : 7); i++) {
            days.add(s.today().plusDays(i));
        }
        return days;
    }

    /** Whether the doctor sees patients on that day's half day ("1" morning, "2" afternoon). */
    static boolean works(JsonObject d, LocalDate day, String t) {
        String v = str(Store.obj(d, "duty"), String.valueOf(day.getDayOfWeek().getValue()));
        return "all".equals(v) || ("1".equals(t) && "am".equals(v)) || ("2".equals(t) && "pm".equals(v));
    }

    private static String checkDay(Store s, JsonObject d, LocalDate day, String t) {
        if (day == null) {
            return "就诊日期不正确";
        }
        if (!window(s).contains(day)) {
            return "只能预约明天起" + window(s).size() + "天内的号源";
        }
        if (!works(d, day, t)) {
            return "该医生" + day.format(Store.DAY) + periodName(s, t) + "不出诊";
        }
        return null;
    }

    /** The half day's times ("HHMM"), as many as the doctor's "numbers" (all when absent). */
    static List<String> times(Store s, JsonObject d, String t) {
        JsonArray all = Store.arr(Store.obj(Store.obj(s.data, "periods"), t), "times");
        int limit = Store.has(d, "numbers") ? (int) Store.num(d, "numbers") : all.size();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < all.size() && i < limit; i++) {
            out.add(all.get(i).getAsString());
        }
        return out;
    }

    static List<String> free(Store s, JsonObject d, LocalDate day, String t) {
        List<String> out = times(s, d, t);
        String id = str(d, "Doctor_ID");
        for (JsonObject b : active(s)) {
            if (id.equals(str(b, "doctor")) && day.equals(bookingDate(s, b))) {
                out.remove(str(b, "time"));
            }
        }
        return out;
    }

    static List<JsonObject> active(Store s) {
        return s.rows("bookings", b -> "1".equals(str(b, "status")));
    }

    static LocalDate bookingDate(Store s, JsonObject b) {
        LocalDate d = Store.parseDate(str(b, "date"));
        return d != null ? d : s.dayOf(b);
    }

    private static String campusOf(JsonObject b) {
        return Store.has(b, "campus") ? str(b, "campus") : Store.WEST;
    }

    private static String periodName(Store s, String t) {
        return str(Store.obj(Store.obj(s.data, "periods"), t), "name");
    }

    private static String rTime(Store s, JsonObject b) {
        return bookingDate(s, b).format(Store.DAY) + " " + periodName(s, str(b, "period")) + " " + hhmm(str(b, "time"));
    }

    private static String hhmm(String t) {
        return t.length() == 4 ? t.substring(0, 2) + ":" + t.substring(2) : t;
    }

    private static JsonObject attendee(Store s, String id) {
        return s.first("attendees", o -> !id.isEmpty() && id.equals(String.valueOf((int) Store.num(o, "UserId"))));
    }

    private static JsonObject attenItem(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", (int) Store.num(a, "UserId"));
        for (String k : ATTEN_STRINGS) {
            o.addProperty(k, str(a, k));
        }
        o.addProperty("UDefaultFlag", (int) Store.num(a, "UDefaultFlag"));
        return o;
    }

    private static String checkAtten(JsonObject q) {
        if (str(q, "URealNm").trim().isEmpty()) {
            return "请输入就诊人姓名";
        }
        if (str(q, "UIdCard").trim().isEmpty()) {
            return "请输入身份证号";
        }
        if (str(q, "UMobile").trim().isEmpty()) {
            return "请输入手机号码";
        }
        return null;
    }

    private static void copyAtten(JsonObject q, JsonObject a) {
        for (String k : ATTEN_STRINGS) {
            a.addProperty(k, str(q, k).trim());
        }
        a.addProperty("UIdCard", str(q, "UIdCard").trim().toUpperCase());
        int flag = (int) Store.num(q, "UDefaultFlag");
        a.addProperty("UDefaultFlag", flag == 0 ? 0 : 1);
    }

    /** One default patient (UDefaultFlag 0) per account: a new default clears the others. */
    private static void fixDefault(Store s, JsonObject a) {
        if ((int) Store.num(a, "UDefaultFlag") != 0) {
            return;
        }
        String parent = str(a, "UParentId");
        for (JsonObject o : s.rows("attendees", o -> o != a && parent.equals(str(o, "UParentId")))) {
            o.addProperty("UDefaultFlag", 1);
        }
    }
}
