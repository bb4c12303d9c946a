/*
 * Stand-in for the hospital's SOAP web service (the real one cannot be had), written for this
 * project. Not hospital code.
 *
 * AccountDesk: version check, accounts (login, registration, password, profile, IMEI binding) and
 * linking an account to the hospital's own records (outpatient card, inpatient number, physical
 * exam membership). Request and reply keys are the app's Gson field names (model.User,
 * model.Config, model.FindPasswdBack, model.BindIMEIBean, model.MedicalVerifyRequest).
 */
package stubs.hospital;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import stubs.hospital.HospitalServer.Call;
import stubs.hospital.HospitalServer.Command;

import static stubs.hospital.Store.fail;
import static stubs.hospital.Store.has;
import static stubs.hospital.Store.ok;
import static stubs.hospital.Store.str;

final class AccountDesk {

    /** model.User string fields, in the class's order; a login reply carries all of them. */
    static final String[] USER_FIELDS = {"UserId", "URealNm", "UPass", "UIdCard", "UAdress", "USex",
        "UBirthday", "UTel", "UEamil", "Uqq", "Umsn", "RegisterTime", "LoginTime", "UpdateTime", "OnLineF",
        "PatiID", "OutPatiID", "hash", "MembCode", "MembPass", "AppExamPW", "PatiName", "PatiSex", "PatiAge",
        "PatiCom", "Seq", "CheckCode", "EastRegNo", "EastOutPatiID", "UHSID"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountDesk() {
    }

    static void register(Map<String, Command> m) {
        m.put("GetCurrentVersion", AccountDesk::currentVersion);
        m.put("UserLogin", AccountDesk::login);
        m.put("RegisterNewUser", AccountDesk::registerUser);
        m.put("ResetPassword", AccountDesk::resetPassword);
        m.put("EditUserInfo", AccountDesk::editUser);
        m.put("ModifyPassword", AccountDesk::modifyPassword);
        m.put("BindImei", AccountDesk::bindImei);
        m.put("RemoveImei", AccountDesk::removeImei);
        m.put("VerifyImei", AccountDesk::verifyImei);
        m.put("VerifyUserInfoOut", AccountDesk::verifyOut);
        m.put("VerifyUserInfoIn", AccountDesk::verifyIn);
        m.put("GetExamUserInfo", AccountDesk::examUserInfo);
    }

    /** The full User record as the app stores it for a session. */
    static JsonObject userReply(JsonObject u, String imei, String message) {
        JsonObject r = ok(message);
        for (String k : USER_FIELDS) {
            r.addProperty(k, str(u, k));
        }
        String bound = str(u, "BoundIMEI");
        r.addProperty("isBind", !bound.isEmpty() && bound.equals(imei));
        return r;
    }

    // ---------------------------------------------------------------- GetCurrentVersion

    /** Request Config{CurrentVersion}; reply Config{CurrentVersion, DownloadURL, IsMustUpdate}. */
    static Object currentVersion(Call c) {
        JsonObject v = Store.obj(c.store.data, "version");
        int server = (int) Store.num(v, "CurrentVersion");
        int local = (int) Store.num(c.req(), "CurrentVersion");
        JsonObject r = ok(server > local ? "发现新版本" : "当前为最新版本");
        r.addProperty("CurrentVersion", server);
        String url = str(v, "DownloadURL");
        r.addProperty("DownloadURL", url.isEmpty() || url.startsWith("/") ? url : "/" + url);
        r.addProperty("IsMustUpdate", (int) Store.num(v, "IsMustUpdate"));
        return r;
    }

    // ---------------------------------------------------------------- accounts

    /** Request User{UserId, UPass, imei}; reply the full User. */
    static Object login(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "用户名不存在");
        }
        if (!str(u, "UPass").equals(str(c.req(), "UPass"))) {
            return fail(2, "密码错误");
        }
        String imei = c.s("imei");
        String bound = str(u, "BoundIMEI");
        if (!bound.isEmpty() && !imei.isEmpty() && !bound.equals(imei)) {
            return fail(3, "该账号已绑定其他手机，请在绑定的手机上登录");
        }
        u.addProperty("LoginTime", c.store.now());
        u.addProperty("OnLineF", "1");
        return userReply(u, imei, "登录成功");
    }

    /** Request User{UserId, UTel, UEamil, UPass, imei}; reply ResultCode, hash, UHSID (+ the User). */
    static Object registerUser(Call c) {
        String id = c.s("UserId");
        String pass = str(c.req(), "UPass");
        if (id.isEmpty()) {
            return fail(1, "请输入用户名");
        }
        if (c.store.user(id) != null) {
            return fail(2, "用户名“" + id + "”已被注册，请换一个");
        }
        if (pass.length() < 6) {
            return fail(3, "密码不能少于六位");
        }
        if (c.s("UTel").isEmpty()) {
            return fail(4, "请输入手机号码");
        }
        JsonObject u = new JsonObject();
        for (String k : USER_FIELDS) {
            u.addProperty(k, "");
        }
        u.addProperty("UserId", id);
        u.addProperty("UPass", pass);
        u.addProperty("UTel", c.s("UTel"));
        u.addProperty("UEamil", c.s("UEamil"));
        u.addProperty("RegisterTime", c.store.now());
        u.addProperty("hash", newHash());
        int seq = c.store.table("users").size() + 1;
        String uhsid;
        do {
            uhsid = String.format("UHS%06d", seq++);
        } while (c.store.find("users", "UHSID", uhsid) != null || uhsid.contains("9999"));
        u.addProperty("UHSID", uhsid);
        c.store.table("users").add(u);
        return userReply(u, c.s("imei"), "注册成功");
    }

    /** Request FindPasswdBack{UserId, UEamil, IMEI}; reply ResultCode, ResultMessage. */
    static Object resetPassword(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "用户名不存在");
        }
        String mail = c.s("UEamil");
        if (!mail.isEmpty() && !mail.equalsIgnoreCase(str(u, "UEamil"))) {
            return fail(2, "邮箱与注册时填写的不一致");
        }
        String tel = str(u, "UTel");
        String to = !tel.isEmpty() ? tel : str(u, "UEamil");
        if (to.isEmpty()) {
            return fail(3, "该账号没有登记手机号码或邮箱，无法找回密码");
        }
        String pass = String.format("%06d", RANDOM.nextInt(1_000_000));
        while (pass.contains("9999")) {
            pass = String.format("%06d", RANDOM.nextInt(1_000_000));
        }
        u.addProperty("UPass", pass);
        u.addProperty("UpdateTime", c.store.now());
        String sms = to + ": 您的新密码为" + pass + "，请登录后及时修改。";
        c.store.outbox.add(sms);
        System.out.println("[hospital] message to " + sms);
        return ok("新密码已发送至" + (!tel.isEmpty() ? "手机" + mask(tel) : "邮箱" + mask(to)));
    }

    /** Request User{UserId, UHSID, USex, UEamil, hash}; reply ResultCode, hash, UHSID. */
    static Object editUser(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "用户名不存在");
        }
        if (!str(u, "hash").equals(c.s("hash"))) {
            return fail(2, "登录信息已失效，请重新登录");
        }
        if (has(c.req(), "USex")) {
            u.addProperty("USex", c.s("USex"));
        }
        if (has(c.req(), "UEamil")) {
            u.addProperty("UEamil", c.s("UEamil"));
        }
        u.addProperty("UpdateTime", c.store.now());
        return userReply(u, "", "个人信息修改成功");
    }

    /** Request User{UserId, oldPass, UPass (new), hash}; reply ResultCode, hash (on a refusal too). */
    static Object modifyPassword(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "用户名不存在");
        }
        if (!str(u, "hash").equals(c.s("hash"))) {
            return fail(2, "登录信息已失效，请重新登录");
        }
        String pass = str(c.req(), "UPass");
        JsonObject r;
        if (!str(u, "UPass").equals(str(c.req(), "oldPass"))) {
            r = fail(3, "原密码不正确");
        } else if (pass.length() < 6) {
            r = fail(4, "新密码不能少于六位");
        } else {
            u.addProperty("UPass", pass);
            u.addProperty("UpdateTime", c.store.now());
            r = ok("密码修改成功");
        }
        // the app copies the reply's hash into its session whatever the code: a refusal keeps it too
        r.addProperty("hash", str(u, "hash"));
        return r;
    }

    // ---------------------------------------------------------------- IMEI binding (BindIMEIBean)

    static Object bindImei(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        String imei = c.s("IMEI");
        if (u == null) {
            return fail(1, "用户名不存在");
        }
        if (imei.isEmpty()) {
            return fail(2, "无法获取手机识别码");
        }
        u.addProperty("BoundIMEI", imei);
        return ok("绑定成功，该账号只能在本机登录");
    }

    static Object removeImei(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "用户名不存在");
        }
        String bound = str(u, "BoundIMEI");
        if (!bound.isEmpty() && !bound.equals(c.s("IMEI"))) {
            return fail(2, "请在绑定的手机上解除绑定");
        }
        u.addProperty("BoundIMEI", "");
        return ok("已解除绑定");
    }

    static Object verifyImei(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "用户名不存在");
        }
        String bound = str(u, "BoundIMEI");
        return !bound.isEmpty() && bound.equals(c.s("IMEI")) ? ok("本机已绑定") : fail(2, "本机未绑定");
    }

    // ---------------------------------------------------------------- linking hospital records

    /**
     * Outpatient card. Request User{UserId, URealNm, UIdCard, UTel}; the name and ID card must
     * match one entry of the hospital register. Reply OutPatiID, EastOutPatiID, EastRegNo.
     */
    static Object verifyOut(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "请先登录");
        }
        String name = c.s("URealNm");
        String card = c.s("UIdCard").toUpperCase();
        if (name.isEmpty() || card.isEmpty()) {
            return fail(2, "请输入姓名和身份证号");
        }
        JsonObject p = c.store.first("hisPatients", o -> card.equalsIgnoreCase(str(o, "IdCard")));
        if (p == null) {
            return fail(3, "未找到该身份证号的门诊就诊记录，请先到医院办理就诊卡");
        }
        if (!name.equals(str(p, "Name"))) {
            return fail(4, "姓名与身份证号不匹配");
        }
        u.addProperty("URealNm", name);
        u.addProperty("UIdCard", card);
        if (!c.s("UTel").isEmpty()) {
            u.addProperty("UTel", c.s("UTel"));
        }
        for (String k : new String[] {"OutPatiID", "EastOutPatiID", "EastRegNo"}) {
            u.addProperty(k, str(p, k));
        }
        JsonObject r = ok("门诊医卡通绑定成功");
        r.addProperty("URealNm", name);
        r.addProperty("UIdCard", card);
        r.addProperty("UTel", str(u, "UTel"));
        r.addProperty("OutPatiID", str(p, "OutPatiID"));
        r.addProperty("EastOutPatiID", str(p, "EastOutPatiID"));
        r.addProperty("EastRegNo", str(p, "EastRegNo"));
        return r;
    }

    /** Inpatient number. Request User{UserId, URealNm, PatiID}; reply OutPatiID. */
    static Object verifyIn(Call c) {
        JsonObject u = c.store.user(c.s("UserId"));
        if (u == null) {
            return fail(1, "请先登录");
        }
        String name = c.s("URealNm");
        String inNo = c.s("PatiID");
        if (name.isEmpty() || inNo.isEmpty()) {
            return fail(2, "请输入姓名和住院号");
        }
        JsonObject p = c.store.find("hisPatients", "InPatiID", inNo);
        if (p == null) {
            return fail(3, "住院号不存在");
        }
        if (!name.equals(str(p, "Name"))) {
            return fail(4, "姓名与住院号不匹配");
        }
        u.addProperty("PatiID", inNo);
        if (str(u, "URealNm").isEmpty()) {
            u.addProperty("URealNm", name);
        }
        if (str(u, "OutPatiID").isEmpty()) {
            u.addProperty("OutPatiID", str(p, "OutPatiID"));
        }
        JsonObject r = ok("住院信息绑定成功");
        r.addProperty("URealNm", name);
        r.addProperty("PatiID", inNo);
        r.addProperty("OutPatiID", str(p, "OutPatiID"));
        return r;
    }

    /** Physical-exam account. Request MedicalVerifyRequest{MembCode, AppExamPW, UserId}. */
    static Object examUserInfo(Call c) {
        JsonObject m = c.store.find("examMembers", "MembCode", c.s("MembCode"));
        if (m == null) {
            return fail(1, "体检账号不存在");
        }
        if (!str(m, "AppExamPW").equals(str(c.req(), "AppExamPW"))) {
            return fail(2, "体检密码错误");
        }
        JsonObject r = ok("体检账号绑定成功");
        for (String k : new String[] {"MembCode", "AppExamPW", "PatiName", "PatiSex", "PatiAge", "PatiCom", "Seq"}) {
            r.addProperty(k, str(m, k));
        }
        JsonObject u = c.store.user(c.s("UserId"));
        if (u != null) {
            for (String k : new String[] {"MembCode", "AppExamPW", "PatiName", "PatiSex", "PatiAge", "PatiCom", "Seq"}) {
                u.addProperty(k, str(m, k));
            }
            u.addProperty("MembPass", str(m, "AppExamPW"));
        }
        return r;
    }

    // ---------------------------------------------------------------- helpers

    static String newHash() {
        String h;
        do {
            h = UUID.randomUUID().toString().replace("-", "");
        } while (h.contains("9999"));
        return h;
    }

    private static String mask(String s) {
        if (s.contains("@")) {
            int at = s.indexOf('@');
            return s.charAt(0) + "***" + s.substring(at);
        }
        return s.length() >= 7 ? s.substring(0, 3) + "****" + s.substring(s.length() - 4) : s;
    }
}
