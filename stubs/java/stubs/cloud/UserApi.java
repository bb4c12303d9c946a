/*
 * Stand-in for the hospital cloud JSON service (the real one cannot be had), written for this project.
 * UserApi: sign-in and sign-out (256-259), sign-up (515, 534), SMS codes (512-514, 519-520),
 * password (518), profile (516/517), avatar (2049/2050) and invitations (261).
 */
package stubs.cloud;

import com.google.gson.JsonObject;
import stubs.cloud.CloudServer.Bin;
import stubs.cloud.CloudServer.Fail;
import stubs.cloud.CloudServer.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static stubs.cloud.CloudServer.api;
import static stubs.cloud.CloudServer.route;
import static stubs.cloud.Store.empty;
import static stubs.cloud.Store.o;
import static stubs.cloud.Store.s;

final class UserApi {
    private UserApi() {}

    static void routes() {
        route("GET", "/api/signin", UserApi::anonymous);                 // 256
        route("POST", "/api/signin", UserApi::signin);                   // 257 (username) / 258 (openid)
        route("GET", "/api/signout", UserApi::signout);                  // 259
        route("POST", "/api/signup/{hid}/{phone}", UserApi::quickSignup); // 534
        api("GET", "user", "/verify/phone", UserApi::verifySupported);   // 512
        api("GET", "user", "/verify/phone/{phone}", UserApi::sendCode);  // 513
        api("GET", "user", "/check/phone/{phone}", UserApi::checkCode);  // 514 ?v=code
        api("POST", "user", "/signup", UserApi::signup);                 // 515
        api("GET", "user", "/my", q -> profile(q, q.user()));            // 516
        api("POST", "user", "/my", UserApi::modify);                     // 517
        api("POST", "user", "/my/password", UserApi::changePassword);    // 518
        api("GET", "user", "/password/phone/{phone}", UserApi::sendResetCode); // 519
        api("POST", "user", "/password", UserApi::resetPassword);        // 520
        api("POST", "user", "/my/upload/image", UserApi::uploadAvatar);  // 2049 multipart "file"
        api("GET", "user", "/my/upload/image", q -> o("image", avatar(q, q.user()))); // 2050
        route("GET", "/files/avatars/{uid}/{file}", UserApi::avatarFile);
        route("GET", "/api/barcode/inviteFriend", UserApi::invite);     // 261
        route("GET", "/api/barcode/inviteFriend.png", UserApi::inviteImage);
    }

    // ---- sessions ----------------------------------------------------------------------------

    private static String openSession(Req q, String userId) {
        Store.Session old = q.session();
        if (old != null) old.closed = true;
        String sid = new BigInteger(128, q.store.random).toString(16);
        q.store.sessions.put(sid, new Store.Session(sid, userId));
        q.setCookies.add(CloudServer.COOKIE + "=" + sid + "; Path=/; HttpOnly");
        return sid;
    }

    private static void checkHospital(Req q, String hspid) {
        if (!empty(hspid) && !hspid.equals(q.store.hid())) throw new Fail(404, null, "医院不存在: " + hspid);
    }

    /** 256: GET signin?terminal&hspid&version&token -> an anonymous session. */
    static Object anonymous(Req q) {
        checkHospital(q, q.q("hspid"));
        openSession(q, null);
        return o("kind", "user#anonymous", "anonymous", true, "terminal", q.q("terminal"));
    }

    /** 257 {username, password, reconnect, ...} or 258 {appid, openid, access_token, ...}. */
    static Object signin(Req q) {
        checkHospital(q, q.s("hspid"));
        JsonObject u;
        if (q.body().has("openid")) {   // any openid and token; the same openid is always the same user
            if (empty(q.s("openid")) || empty(q.s("access_token"))) throw new Fail(403, null, "QQ授权无效，请重新授权");
            u = q.store.where("users", "qq_openid", q.s("openid")).stream().findFirst().orElse(null);
            if (u == null) {   // first QQ sign-in with this openid: a new account
                u = o("id", q.store.nextId("u"), "nickname", "QQ用户", "sex", 1, "qq_openid", q.s("openid"), "created", Store.now());
                q.store.arr("users").add(u);
            }
        } else if (q.body().has("job_no")) {
            throw new Fail(403, null, "医生登录暂不可用");
        } else {
            if (empty(q.s("username")) || empty(q.s("password"))) throw new Fail(400, null, "请输入账号和密码");
            u = q.store.userByAccount(q.s("username"));
            if (u == null || !q.s("password").equals(s(u, "password"))) throw new Fail(403, null, "账号或密码错误");
        }
        openSession(q, s(u, "id"));
        JsonObject reply = profile(q, u);
        reply.addProperty("kind", "user#signin");
        return reply;
    }

    /** 259: closes the session and drops the cookie. Never answers SESSION_TIME_OUT. */
    static Object signout(Req q) {
        Store.Session s = q.session();
        if (s != null) s.closed = true;
        q.setCookies.add(CloudServer.COOKIE + "=deleted; Path=/; Max-Age=0");
        return o("kind", "user#signout");
    }

    /** 534: POST signup/{hid}/{phone} {password}. Repeating it with the same password is accepted. */
    static Object quickSignup(Req q) {
        String phone = q.var("phone"), pwd = q.s("password");
        if (empty(phone)) throw new Fail(400, null, "手机号不能为空");
        if (empty(pwd)) throw new Fail(400, null, "密码不能为空");
        JsonObject u = q.store.userByAccount(phone);
        if (u != null) {
            if (!pwd.equals(s(u, "password"))) throw new Fail(409, null, "该号码已注册");
            return o("id", s(u, "id"), "existed", true);
        }
        u = newUser(q, phone, pwd, null);
        return o("id", s(u, "id"), "existed", false);
    }

    static JsonObject newUser(Req q, String phone, String pwd, String nickname) {
        JsonObject u = o("id", q.store.nextId("u"), "account", phone, "phone", phone, "password", pwd,
                "nickname", empty(nickname) ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : nickname,
                "sex", 0, "address", "", "company", "", "created", Store.now());
        q.store.arr("users").add(u);
        return u;
    }

    // ---- profile -----------------------------------------------------------------------------

    /** The profile the app shows (PersonalData): id, account, nickname, phone, sex (0 f / 1 m), address, company, image.url. */
    static JsonObject profile(Req q, JsonObject u) {
        return o("id", s(u, "id"), "account", s(u, "account"), "type", s(u, "qq_openid") != null ? 2 : 1,
                "nickname", s(u, "nickname"), "phone", s(u, "phone"), "sex", Store.i(u, "sex", 0),
                "address", s(u, "address"), "company", s(u, "company"), "image", avatar(q, u));
    }

    /** Avatar picture of a user: an upload, else the seed colour, else none. */
    static JsonObject avatar(Req q, JsonObject u) {
        String id = s(u, "id");
        if (q.store.avatars.containsKey(id)) return o("url", q.url("/files/avatars/" + id + "/" + Store.i(u, "avatar_version", 0) + ".png"));
        return q.imageObj(s(u, "avatar"));
    }

    static Object avatarFile(Req q) {
        byte[] b = q.store.avatars.get(q.var("uid"));
        if (b == null) throw new Fail(404, null, "没有头像");
        return new Bin(Png.typeOf(b), b);
    }

    // ---- SMS codes ---------------------------------------------------------------------------

    private static String phone(String v) {
        if (empty(v) || !v.matches("1\\d{10}")) throw new Fail(400, null, "请输入正确的手机号");
        return v;
    }

    private static void password(String v) {
        if (empty(v) || v.length() < 6 || v.length() > 20) throw new Fail(400, null, "密码长度应为6-20位");
    }

    /** Makes, keeps and "sends" (prints) a code; testers read it at GET /debug/sms/{phone}. */
    private static JsonObject send(Req q, String phone, String purpose) {
        String fixed = q.store.setting("sms_fixed_code", null);
        String code = fixed != null ? fixed : String.format("%06d", q.store.random.nextInt(1_000_000));
        q.store.sms.put(phone, new Store.Sms(phone, code, purpose));
        // The code goes only to this process's standard output, so no text message ever reaches
        // the phone in this stub. With sms_fixed_code set, every phone gets that same code.
        System.out.println("[cloud] SMS to " + phone + ": 验证码 " + code + " (" + purpose + ")");
        return o("phone", phone, "expires_in", q.store.setting("sms_ttl_minutes", 10) * 60);
    }

    /** True when the phone's last code has this purpose and value and is fresh; five wrong tries spoil it. */
    private static boolean codeOk(Req q, String phone, String purpose, String code) {
        Store.Sms m = q.store.sms.get(phone);
        if (m == null || !m.purpose.equals(purpose)) return false;
        if (System.currentTimeMillis() - m.sent > q.store.setting("sms_ttl_minutes", 10) * 60_000L) return false;
        if (code == null || !code.trim().equals(m.code)) {
            if (++m.wrong >= 5) q.store.sms.remove(phone);
            return false;
        }
        q.store.sms.remove(phone);
        return true;
    }

    /** A phone passed 514 lately (needed by 515 sign-up and by a phone change in 517). */
    private static boolean verified(Req q, String phone) {
        Long t = q.store.verified.get(phone);
        return t != null && System.currentTimeMillis() - t < q.store.setting("verified_ttl_minutes", 30) * 60_000L;
    }

    /** 512: {status: 1} when sign-up and password reset go by SMS code, 0 when not. */
    static Object verifySupported(Req q) { return o("status", q.store.setting("sms_verify", 1)); }

    /** 513: code for a phone that is not registered yet (sign-up, phone change). */
    static Object sendCode(Req q) {
        String phone = phone(q.var("phone"));
        if (q.store.setting("sms_verify", 1) == 0) throw new Fail(403, null, "暂不支持短信验证");
        if (q.store.userByAccount(phone) != null) throw new Fail(409, null, "该手机号已注册");
        return send(q, phone, "verify");
    }

    /** 514: ?v=code -> {status: 1} right, {status: 0} wrong or stale (still result true). */
    static Object checkCode(Req q) {
        String phone = phone(q.var("phone"));
        boolean ok = codeOk(q, phone, "verify", q.q("v"));
        if (ok) q.store.verified.put(phone, System.currentTimeMillis());
        return o("phone", phone, "status", ok ? 1 : 0);
    }

    /** 515: {nickname, phone, password}; the phone must have passed 514 when SMS is on. */
    static Object signup(Req q) {
        String phone = phone(q.s("phone")), pwd = q.s("password");
        if (empty(q.s("nickname"))) throw new Fail(400, null, "请输入昵称");
        password(pwd);
        if (q.store.userByAccount(phone) != null) throw new Fail(409, null, "该手机号已注册");
        if (q.store.setting("sms_verify", 1) != 0 && !verified(q, phone)) throw new Fail(403, null, "请先验证手机号");
        q.store.verified.remove(phone);
        JsonObject u = newUser(q, phone, pwd, q.s("nickname").trim());
        return o("id", s(u, "id"), "kind", "user#signup");
    }

    /** 518: {username, password (old), newpassword} for the signed-in user. */
    static Object changePassword(Req q) {
        JsonObject u = q.user();
        String name = q.s("username");
        if (!empty(name) && !name.equals(s(u, "account")) && !name.equals(s(u, "phone"))) throw new Fail(403, null, "账号不符");
        if (s(u, "password") == null) throw new Fail(403, null, "QQ登录的账号没有密码");
        if (!s(u, "password").equals(q.s("password"))) throw new Fail(403, null, "旧密码错误");
        password(q.s("newpassword"));
        u.addProperty("password", q.s("newpassword"));
        return o("kind", "user#password");
    }

    /** 519: reset code for a registered phone. */
    static Object sendResetCode(Req q) {
        String phone = phone(q.var("phone"));
        if (q.store.userByAccount(phone) == null) throw new Fail(404, null, "该手机号未注册");
        return send(q, phone, "reset");
    }

    /** 520: {phone, vcode, newpassword}. */
    static Object resetPassword(Req q) {
        String phone = phone(q.s("phone"));
        JsonObject u = q.store.userByAccount(phone);
        if (u == null) throw new Fail(404, null, "该手机号未注册");
        password(q.s("newpassword"));
        if (!codeOk(q, phone, "reset", q.s("vcode"))) throw new Fail(403, null, "验证码错误或已过期");
        u.addProperty("password", q.s("newpassword"));
        return o("kind", "user#password", "id", s(u, "id"));
    }

    /** 517: any of {nickname, sex, phone, address, company}; a new phone must have passed 514. */
    static Object modify(Req q) {
        JsonObject u = q.user(), b = q.body();
        String phone = q.s("phone");
        if (!empty(phone) && !phone.equals(s(u, "phone"))) {
            phone(phone);
            JsonObject other = q.store.userByAccount(phone);
            if (other != null && other != u) throw new Fail(409, null, "该手机号已被其他账号使用");
            if (!verified(q, phone)) throw new Fail(403, null, "请先验证新手机号");
            q.store.verified.remove(phone);
            u.addProperty("phone", phone);
        }
        if (b.has("nickname")) {
            if (empty(q.s("nickname"))) throw new Fail(400, null, "昵称不能为空");
            u.addProperty("nickname", q.s("nickname").trim());
        }
        if (b.has("sex")) {
            int sex = Store.i(b, "sex", -1);
            if (sex != 0 && sex != 1) throw new Fail(400, null, "性别应为0(女)或1(男)");
            u.addProperty("sex", sex);
        }
        for (String k : new String[] {"address", "company"}) if (b.has(k)) u.addProperty(k, q.s(k) == null ? "" : q.s(k));
        JsonObject r = profile(q, u);
        r.addProperty("kind", "user#profile");
        return r;
    }

    // ---- avatar ------------------------------------------------------------------------------

    /** 2049: multipart/form-data, the picture in part "file" (PNG or JPEG, up to 2 MB). */
    static Object uploadAvatar(Req q) {
        JsonObject u = q.user();
        byte[] img = part(q, "file");
        if (img == null) throw new Fail(400, null, "缺少文件");
        if (!Png.isImage(img)) throw new Fail(400, null, "只支持PNG或JPEG图片");
        if (img.length > 2 * 1024 * 1024) throw new Fail(400, null, "图片不能超过2MB");
        q.store.avatars.put(s(u, "id"), img);
        u.addProperty("avatar_version", Store.i(u, "avatar_version", 0) + 1);   // a new URL, so the app's cache is not used
        return o("kind", "user#avatar", "image", avatar(q, u), "size", img.length);
    }

    /** The bytes of one part of a multipart/form-data body, or null. */
    static byte[] part(Req q, String name) {
        String type = q.header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) throw new Fail(400, null, "需要multipart/form-data");
        String boundary = null;
        for (String p : type.split(";")) if (p.trim().startsWith("boundary=")) boundary = p.trim().substring(9).replace("\"", "");
        if (boundary == null) throw new Fail(400, null, "缺少boundary");
        byte[] body = q.raw(), sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int headStart = at + sep.length + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            if (head.matches("(?is).*content-disposition:[^\r\n]*\\bname=\"" + java.util.regex.Pattern.quote(name) + "\".*"))
                return Arrays.copyOfRange(body, headEnd + 4, next);
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = Math.max(0, from); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    // ---- invitations -------------------------------------------------------------------------

    /** 261: {url: QR picture of the invitation}. FriendsActivity shows "url". */
    static Object invite(Req q) {
        JsonObject u = q.user();
        return o("kind", "user#invite", "url", q.url("/api/barcode/inviteFriend.png?usId=" + s(u, "id")));
    }

    static Object inviteImage(Req q) {
        String uid = q.q("usId");
        if (empty(uid) || q.store.byId("users", uid) == null) throw new Fail(404, null, "用户不存在");
        // Every user gets the same 200 by 200 all-black PNG, and usId is only checked to exist. In
        // this stub the picture therefore carries no invitation data, unlike the hospital cloud
        // service, where the picture at this address is the QR code of the invitation.
        return new Bin(Png.TYPE, Png.color(0x000000, 200, 200));   // a plain picture where the app shows the QR code
    }
}
