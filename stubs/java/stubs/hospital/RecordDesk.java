/*
 * Stand-in for the hospital's SOAP web service (the real one cannot be had), written for this
 * project. Not hospital code.
 *
 * RecordDesk: what the hospital knows about a patient (queue, outpatient and inpatient fees,
 * balances, lab reports, physical-exam reports), the floor guide, the feedback questionnaire, and
 * the chat on port 1336 (raw JSON in, JSON arrays or a bare number out). Patients are found in the
 * hospital register (hisPatients) by any of their numbers: OutPatiID (west card), EastOutPatiID,
 * EastRegNo, InPatiID. Dated records use "day" relative to today (0 = today, -1 = yesterday).
 */
package stubs.hospital;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.hospital.HospitalServer.Call;
import stubs.hospital.HospitalServer.Command;

import static stubs.hospital.Store.fail;
import static stubs.hospital.Store.money;
import static stubs.hospital.Store.ok;
import static stubs.hospital.Store.str;

final class RecordDesk {

    static final String HOSPITAL = "-100";

    private RecordDesk() {
    }

    static void register(Map<String, Command> m) {
        m.put("GetPatientQueue", RecordDesk::queue);
        m.put("GetBlance", RecordDesk::outBalance);
        m.put("GetPrePayList", RecordDesk::prePays);
        m.put("GetExpenseInDetail", RecordDesk::inFees);
        m.put("GetExpenseOutDetail", RecordDesk::outFees);
        m.put("SelectVerifyReport", RecordDesk::labReports);
        m.put("SeleteVerifyReportDetail", RecordDesk::labDetail);
        m.put("GetExamCode", RecordDesk::examCodes);
        m.put("GetExamRepType", RecordDesk::examTypes);
        m.put("GetExamItem", RecordDesk::examItems);
        m.put("GETPOSTIONDESCRIBE", RecordDesk::guide);
        m.put("UpdateAppraiseResult", RecordDesk::appraise);
    }

    static void registerChat(Map<String, Command> m) {
        m.put("ChattingLogin", RecordDesk::chatLogin);
        m.put("SendMessage", RecordDesk::chatSend);
        m.put("GETHISTORYROWCOUNT", RecordDesk::chatCount);
        m.put("GetHistoryMessage", RecordDesk::chatHistory);
        m.put("GetUnReadMessage", RecordDesk::chatUnread);
    }

    // ---------------------------------------------------------------- queue

    /**
     * Request PatientQueuePara{CardID (ID card), Mobile, PatiID, EastOutPatiID}. Reply
     * PatientQueues[{OrgName, QueueOrder (people ahead), UpdateDate}] for every clinic whose
     * waiting line holds one of the patient's numbers.
     */
    static Object queue(Call c) {
        String card = c.s("CardID");
        JsonObject p = card.isEmpty() ? null
                : c.store.first("hisPatients", o -> card.equalsIgnoreCase(str(o, "IdCard")));
        if (p == null) {
            p = c.store.hisPatientByNumber(c.s("PatiID"), c.s("EastOutPatiID"));
        }
        String mobile = c.s("Mobile");
        if (p == null && !mobile.isEmpty()) {
            p = c.store.find("hisPatients", "Tel", mobile);
        }
        JsonArray list = new JsonArray();
        if (p == null) {
            JsonObject r = fail(1, "未找到您的就诊信息，请先绑定门诊医卡通");
            r.add("PatientQueues", list);
            return r;
        }
        List<String> numbers = Store.numbersOf(p);
        for (JsonObject q : c.store.rows("queue", o -> true)) {
            JsonArray waiting = Store.arr(q, "waiting");
            for (int i = 0; i < waiting.size(); i++) {
                if (numbers.contains(waiting.get(i).getAsString())) {
                    JsonObject row = new JsonObject();
                    row.addProperty("OrgName", str(q, "OrgName"));
                    row.addProperty("QueueOrder", String.valueOf(i));
                    row.addProperty("UpdateDate", c.store.now());
                    list.add(row);
                    break;
                }
            }
        }
        JsonObject r = ok(list.size() == 0 ? "当前无等待信息" : "查询成功");
        r.add("PatientQueues", list);
        return r;
    }

    // ---------------------------------------------------------------- balances and fees

    /** Request PatientQueuePara{PatiID (= OutPatiID), EastOutPatiID, Mobile}; reply BeanOutBalances. */
    static Object outBalance(Call c) {
        JsonObject p = c.store.hisPatientByNumber(c.s("PatiID"), c.s("EastOutPatiID"));
        JsonArray list = new JsonArray();
        if (p == null) {
            JsonObject r = fail(1, "未找到医卡通信息，请先绑定门诊医卡通");
            r.add("BeanOutBalances", list);
            return r;
        }
        JsonObject row = new JsonObject();
        row.addProperty("PatiId", str(p, "OutPatiID"));
        row.addProperty("PatiName", str(p, "Name"));
        row.addProperty("CardId", str(p, "CardId"));
        row.addProperty("Balance", Double.parseDouble(money(Store.num(p, "CardBalance"))));
        row.addProperty("SendDate", c.store.now().replace(' ', 'T'));
        list.add(row);
        JsonObject r = ok("查询成功");
        r.add("BeanOutBalances", list);
        return r;
    }

    /**
     * Request FeeinhospitalDetailRequest{InPatiID, Date "yyyy-M-d" (optional)}. Reply PrePays (sum
     * of deposits), Balance (deposits less inpatient fees, both up to Date; negative = arrears),
     * PatiName, AdmitDate.
     */
    static Object prePays(Call c) {
        JsonObject p = c.store.find("hisPatients", "InPatiID", c.s("InPatiID"));
        if (p == null) {
            return fail(1, "未找到住院信息");
        }
        LocalDate until = c.s("Date").isEmpty() ? c.store.today() : Store.parseDate(c.s("Date"));
        if (until == null) {
            return fail(2, "日期格式不正确");
        }
        double paid = 0;
        for (JsonElement e : Store.arr(p, "Prepays")) {
            JsonObject pay = e.getAsJsonObject();
            if (!c.store.dayOf(pay).isAfter(until)) {
                paid += Store.num(pay, "amount");
            }
        }
        double spent = 0;
        for (JsonObject f : fees(c.store, "inFees", Store.numbersOf(p))) {
            if (!c.store.dayOf(f).isAfter(until)) {
                spent += total(f);
            }
        }
        JsonObject r = ok("查询成功");
        r.addProperty("PrePays", money(paid));
        r.addProperty("Balance", money(paid - spent));
        r.addProperty("PatiName", str(p, "Name"));
        r.addProperty("AdmitDate", c.store.today().plusDays((long) Store.num(p, "AdmitDay")).format(Store.DAY));
        return r;
    }

    /** Request FeeinhospitalDetailRequest{InPatiID, Date}; reply BeanOutFees of that day. */
    static Object inFees(Call c) {
        JsonObject p = c.store.find("hisPatients", "InPatiID", c.s("InPatiID"));
        if (p == null) {
            return fail(1, "未找到住院信息");
        }
        return feeReply(c, "inFees", p);
    }

    /** Request FeeDetailRequset{PatiID (= OutPatiID), EastOutPatiID, Date}; reply PatiNames, BeanOutFees. */
    static Object outFees(Call c) {
        JsonObject p = c.store.hisPatientByNumber(c.s("PatiID"), c.s("EastOutPatiID"));
        if (p == null) {
            JsonObject r = fail(1, "未找到医卡通信息，请先绑定门诊医卡通");
            r.add("BeanOutFees", new JsonArray());
            return r;
        }
        JsonObject r = feeReply(c, "fees", p);
        r.addProperty("PatiNames", str(p, "Name"));
        return r;
    }

    private static JsonObject feeReply(Call c, String table, JsonObject p) {
        LocalDate day = Store.parseDate(c.s("Date"));
        if (day == null) {
            JsonObject r = fail(2, "日期格式不正确");
            r.add("BeanOutFees", new JsonArray());
            return r;
        }
        JsonArray list = new JsonArray();
        for (JsonObject f : fees(c.store, table, Store.numbersOf(p))) {
            if (c.store.dayOf(f).equals(day)) {
                JsonObject row = Store.pick(f, "ItemName", "UnitQuantity", "Price");
                row.addProperty("Price", money(Store.num(f, "Price")));
                row.addProperty("Totamount", money(total(f)));
                list.add(row);
            }
        }
        JsonObject r = ok(list.size() == 0 ? "当日无费用" : "查询成功");
        r.add("BeanOutFees", list);
        return r;
    }

    private static List<JsonObject> fees(Store s, String table, List<String> numbers) {
        return s.rows(table, f -> numbers.contains(str(f, "patient")));
    }

    private static double total(JsonObject fee) {
        return Store.num(fee, "Price") * Store.num(fee, "UnitQuantity");
    }

    // ---------------------------------------------------------------- lab reports

    /**
     * Request LisItemRequest{StartTime, EndTime ("yyyy-M-d"), ApplyNo, RegNo} (outpatient:
     * OutPatiID and EastRegNo; inpatient: PatiID twice). Reply MainRList[{ApplyNo (report no.),
     * PatientsNm, ExamItem, ReportDt "yyyy-MM-ddTHH:mm:ss", RepCategoryNm ("9" = microbiology),
     * CheckResult}], newest first.
     */
    static Object labReports(Call c) {
        LocalDate from = Store.parseDate(c.s("StartTime"));
        LocalDate to = Store.parseDate(c.s("EndTime"));
        if (from == null || to == null || to.isBefore(from)) {
            return fail(1, "查询日期不正确");
        }
        List<String> numbers = new ArrayList<>();
        for (String n : new String[] {c.s("ApplyNo"), c.s("RegNo")}) {
            if (!n.isEmpty() && !"null".equals(n)) {
                numbers.add(n);
            }
        }
        if (numbers.isEmpty()) {
            return fail(2, "请先绑定就诊信息");
        }
        List<JsonObject> found = c.store.rows("labReports", o -> numbers.contains(str(o, "patient"))
                && !c.store.dayOf(o).isBefore(from) && !c.store.dayOf(o).isAfter(to));
        found.sort(Comparator.comparing((JsonObject o) -> reportDt(c.store, o)).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject o : found) {
            JsonObject row = Store.pick(o, "ApplyNo", "ExamItem", "RepCategoryNm", "CheckResult");
            JsonObject p = c.store.hisPatientByNumber(str(o, "patient"));
            row.addProperty("PatientsNm", str(p, "Name"));
            row.addProperty("ReportDt", reportDt(c.store, o));
            list.add(row);
        }
        if (list.size() == 0) {
            JsonObject r = fail(3, "该时间段内没有检验报告");
            r.add("MainRList", list);
            return r;
        }
        JsonObject r = ok("共查询到" + list.size() + "份检验报告");
        r.add("MainRList", list);
        return r;
    }

    /**
     * Request LisDetailRequest{ApplyNo, RepCategoryNm}. Reply DetailRList[{ItemName, UNIT,
     * EndResult, ReferenceRange, Flag}] or, for category 9, MicrobeDetailRList[{ORGName, Antiname,
     * Value, Result}].
     */
    static Object labDetail(Call c) {
        JsonObject o = c.store.find("labReports", "ApplyNo", c.s("ApplyNo"));
        if (o == null) {
            return fail(1, "检验报告不存在");
        }
        JsonObject r = ok("查询成功");
        if ("9".equals(str(o, "RepCategoryNm"))) {
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.arr(o, "microbes")) {
                list.add(Store.pick(e.getAsJsonObject(), "ORGName", "Antiname", "Value", "Result"));
            }
            r.add("MicrobeDetailRList", list);
        } else {
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.arr(o, "details")) {
                list.add(Store.pick(e.getAsJsonObject(), "ItemName", "UNIT", "EndResult", "ReferenceRange", "Flag"));
            }
            r.add("DetailRList", list);
        }
        return r;
    }

    private static String reportDt(Store s, JsonObject o) {
        String t = str(o, "time");
        return s.dayOf(o).format(Store.DAY) + "T" + (t.isEmpty() ? "00:00:00" : t);
    }

    // ---------------------------------------------------------------- physical-exam reports

    /** Request LisMedicalCodeRequest{MembCode, AppExamPW}; reply ExamCodeRList[{CheckCode, MembCode, CheckDate}]. */
    static Object examCodes(Call c) {
        JsonObject m = member(c);
        if (m == null) {
            return fail(1, "体检账号或密码错误，请重新绑定");
        }
        List<JsonObject> exams = c.store.rows("exams", o -> str(m, "MembCode").equals(str(o, "MembCode")));
        exams.sort(Comparator.comparing((JsonObject o) -> c.store.dayOf(o)).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject e : exams) {
            JsonObject row = Store.pick(e, "CheckCode", "MembCode");
            row.addProperty("CheckDate", checkDate(c.store, e));
            list.add(row);
        }
        if (list.size() == 0) {
            JsonObject r = fail(2, "暂无体检记录");
            r.add("ExamCodeRList", list);
            return r;
        }
        JsonObject r = ok("查询成功");
        r.add("ExamCodeRList", list);
        return r;
    }

    /**
     * Request LisMedicalTypeRequest{CheckCode, MembCode, AppExamPW}. Reply ExamRepRList (the
     * summary: CheckCode, Seq, HResult, HAdvice, CheckDoc, CheckDate) and ExamTypeRList[{CheckCode,
     * ExamTypeCode, ExamTypeName}].
     */
    static Object examTypes(Call c) {
        JsonObject e = exam(c);
        if (e == null) {
            return fail(1, "体检记录不存在");
        }
        JsonObject sum = Store.pick(e, "CheckCode", "Seq", "HResult", "HAdvice", "CheckDoc");
        sum.addProperty("CheckDate", checkDate(c.store, e));
        JsonArray reps = new JsonArray();
        reps.add(sum);
        JsonArray types = new JsonArray();
        for (JsonElement t : Store.arr(e, "types")) {
            JsonObject row = Store.pick(t.getAsJsonObject(), "ExamTypeCode", "ExamTypeName");
            row.addProperty("CheckCode", str(e, "CheckCode"));
            types.add(row);
        }
        JsonObject r = ok("查询成功");
        r.add("ExamRepRList", reps);
        r.add("ExamTypeRList", types);
        return r;
    }

    /** Request LisMedicalDetailRequest{CheckCode, ExamTypeCode, MembCode, AppExamPW}; reply TypeItemRList. */
    static Object examItems(Call c) {
        JsonObject e = exam(c);
        if (e == null) {
            return fail(1, "体检记录不存在");
        }
        String code = c.s("ExamTypeCode");
        for (JsonElement t : Store.arr(e, "types")) {
            JsonObject type = t.getAsJsonObject();
            if (code.equals(str(type, "ExamTypeCode"))) {
                JsonArray list = new JsonArray();
                for (JsonElement i : Store.arr(type, "items")) {
                    JsonObject row = Store.pick(i.getAsJsonObject(), "TestCode", "TestName", "TestResult",
                            "TestRange", "TestStatus", "TestUnit");
                    row.addProperty("CheckCode", str(e, "CheckCode"));
                    row.addProperty("ExamTypeCode", code);
                    list.add(row);
                }
                JsonObject r = ok("查询成功");
                r.add("TypeItemRList", list);
                return r;
            }
        }
        return fail(2, "体检项目不存在");
    }

    private static JsonObject member(Call c) {
        JsonObject m = c.store.find("examMembers", "MembCode", c.s("MembCode"));
        return m != null && str(m, "AppExamPW").equals(str(c.req(), "AppExamPW")) ? m : null;
    }

    private static JsonObject exam(Call c) {
        JsonObject m = member(c);
        if (m == null) {
            return null;
        }
        return c.store.first("exams", o -> c.s("CheckCode").equals(str(o, "CheckCode"))
                && str(m, "MembCode").equals(str(o, "MembCode")));
    }

    private static String checkDate(Store s, JsonObject e) {
        String t = str(e, "time");
        return s.dayOf(e).format(Store.DAY) + "T" + (t.isEmpty() ? "08:00:00" : t);
    }

    // ---------------------------------------------------------------- guide, appraise

    /** Request GuideRequest (BaseBean only); reply Buildings[{BuildingName, Floors[{FloorName, AreaOrgs[{AreaName, Orgs[{OrgName}]}]}]}]. */
    static Object guide(Call c) {
        JsonArray b = c.store.table("buildings").deepCopy();
        if (b.size() == 0) {
            return fail(1, "暂无院内导航信息");
        }
        JsonObject r = ok("院内导航");
        r.add("Buildings", b);
        return r;
    }

    /** Request: a JSON array with one map {ID, Num, UserIDAction, CurrentVison, "<question id>": answer}. */
    static Object appraise(Call c) {
        JsonObject answers = null;
        if (c.json != null && c.json.isJsonArray() && c.json.getAsJsonArray().size() > 0
                && c.json.getAsJsonArray().get(0).isJsonObject()) {
            answers = c.json.getAsJsonArray().get(0).getAsJsonObject();
        } else if (c.json != null && c.json.isJsonObject()) {
            answers = c.json.getAsJsonObject();
        }
        if (answers == null) {
            return fail(1, "评价内容格式不正确");
        }
        int answered = 0;
        for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
            if (e.getKey().chars().allMatch(Character::isDigit) && !str(answers, e.getKey()).isEmpty()) {
                answered++;
            }
        }
        if (answered == 0) {
            return fail(2, "请至少回答一个问题");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("received", c.store.now());
        rec.add("answers", answers.deepCopy());
        c.store.table("appraisals").add(rec);
        return ok("提交成功，感谢您的评价");
    }

    // ---------------------------------------------------------------- chat (port 1336)

    /** Body: the bare user id (not JSON). */
    static Object chatLogin(Call c) {
        String id = c.json != null && c.json.isJsonPrimitive() ? c.json.getAsString() : c.raw;
        if (c.json != null && c.json.isJsonObject()) {
            id = c.s("UserId");
        }
        if (c.store.user(id.trim()) == null) {
            return fail(1, "用户不存在，无法进入在线咨询");
        }
        return ok("欢迎使用在线咨询");
    }

    /** Request ChattingSender{SendID, ReceiveID, SendDateTime, Content}. */
    static Object chatSend(Call c) {
        String from = c.s("SendID");
        if (c.store.user(from) == null) {
            return fail(1, "用户不存在");
        }
        String content = Store.str(c.req(), "Content");
        if (content.trim().isEmpty()) {
            return fail(2, "消息内容不能为空");
        }
        String to = c.s("ReceiveID").isEmpty() ? HOSPITAL : c.s("ReceiveID");
        addMessage(c.store, from, to, content); // stamped with the server's clock (the app's is 12-hour)
        return ok("发送成功");
    }

    /** Request ChattingMsgBase{SendID (user), ReceiveID "-100"}; reply: the row count as plain text. */
    static Object chatCount(Call c) {
        return String.valueOf(conversation(c.store, c.s("SendID")).size());
    }

    /** Request ChattingMsgBase{SendID, StartRowNumber, EndRowNumber} (1-based, inclusive); reply an array, oldest first. */
    static Object chatHistory(Call c) {
        List<JsonObject> all = conversation(c.store, c.s("SendID"));
        int from = Math.max(1, (int) Store.num(c.req(), "StartRowNumber"));
        int to = Store.has(c.req(), "EndRowNumber") ? (int) Store.num(c.req(), "EndRowNumber") : all.size();
        JsonArray out = new JsonArray();
        for (int i = from; i <= Math.min(to, all.size()); i++) {
            out.add(sender(c.store, all.get(i - 1)));
        }
        return out;
    }

    /** Request ChattingMsgBase{ReceiveID (user)}; reply the unread messages to that user (an array, [] when none); they become read. */
    static Object chatUnread(Call c) {
        String me = c.s("ReceiveID");
        JsonArray out = new JsonArray();
        for (JsonObject m : c.store.rows("chat", o -> me.equals(str(o, "ReceiveID")))) {
            if (!m.has("read") || !m.get("read").getAsBoolean()) {
                out.add(sender(c.store, m));
                m.addProperty("read", true);
            }
        }
        return out;
    }

    static JsonObject addMessage(Store s, String from, String to, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("SendID", from);
        m.addProperty("ReceiveID", to);
        m.addProperty("SendDateTime", s.now());
        m.addProperty("Content", content);
        m.addProperty("read", false);
        s.table("chat").add(m);
        return m;
    }

    private static List<JsonObject> conversation(Store s, String user) {
        return s.rows("chat", o -> (user.equals(str(o, "SendID")) && HOSPITAL.equals(str(o, "ReceiveID")))
                || (HOSPITAL.equals(str(o, "SendID")) && user.equals(str(o, "ReceiveID"))));
    }

    private static JsonObject sender(Store s, JsonObject m) {
        JsonObject o = Store.pick(m, "SendID", "ReceiveID", "SendDateTime", "Content");
        if (str(m, "SendDateTime").isEmpty()) {
            String t = str(m, "time");
            o.addProperty("SendDateTime", s.dayOf(m).format(Store.DAY) + " " + (t.isEmpty() ? "09:00:00" : t));
        }
        return o;
    }
}
