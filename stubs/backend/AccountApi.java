/*
 * Stand-in for the app's backend (http://api.backend.example/yx/), written from the client's
 * calls: accounts and profiles. Userslogin, weixinlogin, SMS, SMSYZ, updateUserPwd, addUsers,
 * updateEsc, usertype, updategrUsers, UpdateBB, insertfriends, czfindAll, insertReportuser, baidu.
 */
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Part;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Store.Session;
import backend.Store.SmsCode;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static backend.Store.obj;

final class AccountApi {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final long SMS_VALID_MS = 10 * 60 * 1000;

    private AccountApi() {
    }

    static void register(Map<String, Api> r, Store s) {
        r.put("Userslogin", q -> login(s, q));
        r.put("weixinlogin", q -> openLogin(s, q));
        r.put("SMS", q -> sendSms(s, q));
        r.put("SMSYZ", q -> checkSms(s, q));
        r.put("updateUserPwd", q -> changePassword(s, q));
        r.put("addUsers", q -> setRegistrationPassword(s, q));
        r.put("updateEsc", q -> logout(s, q));
        r.put("usertype", q -> profile(s, q));
        r.put("updategrUsers", q -> updateProfile(s, q));
        r.put("UpdateBB", q -> uploadAvatar(s, q));
        r.put("insertfriends", q -> follow(s, q));
        r.put("czfindAll", q -> friends(s, q));
        r.put("insertReportuser", q -> reportUser(s, q));
        r.put("baidu", q -> pushChannel(s, q));
    }

    private static Reply userReply(Store s, String message, User u) {
        return Reply.ok(message, obj("user", s.userJson(u, u.id)));
    }

    // Userslogin?user_phone&channelId&type=3, user_password in the POST form body (or the query)
    private static Reply login(Store s, Req q) {
        User u = s.userByPhone(q.s("user_phone"));
        String pw = q.params.getOrDefault("user_password", "");
        if (u == null || !u.password.equals(pw) || u.password.isEmpty()) return Reply.fail("用户名或密码错误");
        u.channelId = channel(q);
        q.startSession(u.id, u.phone);
        return userReply(s, "登录成功", u);
    }

    // weixinlogin?openid&user_nickname&user_headUrl(raw URL)&channelId&type=3; status 2 = created
    private static Reply openLogin(Store s, Req q) {
        String openid = q.s("openid");
        if (openid.isEmpty() || openid.equals("null")) return Reply.fail("授权失败");
        User u = s.userByOpenid(openid);
        boolean created = u == null;
        if (created) {
            u = s.addUser("", "", q.s("user_nickname").equals("null") ? "" : q.s("user_nickname"));
            u.openid = openid;
            String head = rawHeadUrl(q);
            if (head.startsWith("http://") || head.startsWith("https://")) u.head = head;
        }
        u.channelId = channel(q);
        q.startSession(u.id, u.phone);
        return created ? Reply.of(2, "注册成功", obj("user", s.userJson(u, u.id)))
                : userReply(s, "登录成功", u);
    }

    /** The avatar URL is sent unencoded and may hold ?, & or =: take it up to "&channelId=". */
    private static String rawHeadUrl(Req q) {
        String raw = q.rawQuery;
        int a = raw.indexOf("user_headUrl=");
        if (a < 0) return "";
        a += "user_headUrl=".length();
        int end = raw.indexOf("&channelId=", a);
        if (end < 0) end = raw.indexOf("&type=", a);
        String v = end < 0 ? raw.substring(a) : raw.substring(a, end);
        if (v.startsWith("http%3A") || v.startsWith("https%3A")) v = BackendServer.decode(v);
        return v.trim();
    }

    private static String channel(Req q) {
        String c = q.s("channelId");
        return c.equals("null") ? "" : c;
    }

    // SMS?user_phone: draws a code and "sends" it to the log
    private static Reply sendSms(Store s, Req q) {
        String phone = q.s("user_phone");
        if (!PHONE.matcher(phone).matches()) return Reply.fail("手机号码格式不正确");
        SmsCode c = new SmsCode();
        c.code = s.newSmsCode();
        c.time = s.now();
        s.sms.put(phone, c);
        System.out.println("SMS to " + phone + ": " + c.code);
        Session ses = q.session();
        if (ses == null || ses.userId == null) q.startSession(null, phone);
        else ses.phone = phone;
        return Reply.ok("验证码已发送", obj("user_phone", phone));
    }

    // SMSYZ?user_phone&SMS&[user_nickname]&smsType (1 register, 2 reset password), user_password in the
    // POST form body (or the query)
    private static Reply checkSms(Store s, Req q) {
        String phone = q.s("user_phone");
        SmsCode c = s.sms.get(phone);
        if (c == null || !c.code.equals(q.s("SMS")) || s.now() - c.time > SMS_VALID_MS) return Reply.fail("验证码错误");
        String pw = q.s("user_password");
        int type = q.i("smsType", 2);
        User u = s.userByPhone(phone);
        if (type == 1) {
            if (u != null) return Reply.fail("该手机号已注册");
            s.sms.remove(phone);
            u = s.addUser(phone, pw, q.s("user_nickname"));
            q.startSession(u.id, phone);
            return userReply(s, "注册成功", u);
        }
        if (u == null) return Reply.fail("该手机号未注册");
        if (pw.isEmpty()) return Reply.fail("密码不能为空");
        s.sms.remove(phone);
        u.password = pw;
        q.startSession(null, phone);
        return Reply.ok("修改成功", obj("user_id", Store.str(u.id)));
    }

    // updateUserPwd?user_id (an id, or a phone from the retrieve flow), newuser_password in the POST form body
    private static Reply changePassword(Store s, Req q) {
        String pw = q.s("newuser_password");
        User u = s.user(q.id("user_id"));
        if (u == null) u = s.userByPhone(q.s("user_id"));
        if (u == null) return Reply.fail("用户不存在");
        if (pw.isEmpty()) return Reply.fail("密码不能为空");
        u.password = pw;
        return Reply.ok("修改成功", obj("user_id", Store.str(u.id)));
    }

    // addUsers, user_password in the POST form body: finishes the phone registration of this session
    private static Reply setRegistrationPassword(Store s, Req q) {
        Session ses = q.session();
        String pw = q.s("user_password");
        if (ses == null || ses.phone == null) return Reply.fail("请先验证手机号");
        if (pw.isEmpty()) return Reply.fail("密码不能为空");
        User u = ses.userId != null ? s.user(ses.userId) : s.userByPhone(ses.phone);
        if (u == null) u = s.addUser(ses.phone, pw, "");
        u.password = pw;
        ses.userId = u.id;
        return userReply(s, "设置成功", u);
    }

    // updateEsc?user_id
    private static Reply logout(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        if (u == null) u = s.user(q.me());
        if (u != null) u.channelId = "";
        q.endSession();
        return Reply.ok("退出成功", obj("user_id", q.s("user_id")));
    }

    // usertype?user_id: profile with counters; type relative to the session user
    private static Reply profile(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        if (u == null) return Reply.fail("用户不存在");
        return Reply.ok(obj("user", s.userJson(u, q.me())));
    }

    // updategrUsers?user_id&<one field>
    private static Reply updateProfile(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        if (u == null) return Reply.fail("用户不存在");
        boolean changed = false;
        if (q.has("user_nickname")) {
            if (q.s("user_nickname").isEmpty()) return Reply.fail("昵称不能为空");
            u.nickname = q.s("user_nickname");
            changed = true;
        }
        if (q.has("user_sex")) {
            int sex = q.i("user_sex", -1);
            if (sex != 0 && sex != 1) return Reply.fail("性别错误");
            u.sex = sex;
            changed = true;
        }
        if (q.has("city")) {
            u.city = q.s("city");
            changed = true;
        }
        if (q.has("user_address")) {
            u.address = q.s("user_address");
            changed = true;
        }
        if (q.has("user_illustrate")) {
            u.illustrate = q.s("user_illustrate");
            changed = true;
        }
        if (q.has("phone")) {
            u.contactPhone = q.s("phone");
            changed = true;
        }
        if (!changed) return Reply.fail("没有要修改的资料");
        return userReply(s, "修改成功", u);
    }

    // UpdateBB (multipart): user_id + one image
    private static Reply uploadAvatar(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        if (u == null) return Reply.fail("用户不存在");
        if (q.files.isEmpty()) return Reply.fail("没有收到图片");
        Part f = q.files.get(0);
        u.head = s.saveFile(f.data, f.filename);
        return userReply(s, "修改成功", u);
    }

    // insertfriends?atRequestsId(me)&atResponseId(other): follow toggle
    private static Reply follow(Store s, Req q) {
        User me = s.user(q.id("atRequestsId")), other = s.user(q.id("atResponseId"));
        if (me == null || other == null) return Reply.fail("用户不存在");
        if (me.id == other.id) return Reply.fail("不能关注自己");
        String key = me.id + ":" + other.id;
        if (s.follows.remove(key)) return Reply.ok("取消关注", obj("type", 0));
        s.follows.add(key);
        return Reply.ok("关注成功", obj("type", 1));
    }

    // czfindAll?user_id: the users I follow
    private static Reply friends(Store s, Req q) {
        User me = s.user(q.id("user_id"));
        if (me == null) return Reply.fail("用户不存在");
        List<Object> rows = new ArrayList<>();
        for (User u : s.followees(me.id)) rows.add(s.userJson(u, me.id));
        return Reply.rows("friends", rows, "还没有好友");
    }

    // insertReportuser?user_id&reuser_id: once per pair (1 = already reported)
    private static Reply reportUser(Store s, Req q) {
        User me = s.user(q.id("user_id")), other = s.user(q.id("reuser_id"));
        if (me == null || other == null) return Reply.fail(2, "用户不存在");
        if (me.id == other.id) return Reply.fail(2, "不能举报自己");
        if (!s.userReports.add(me.id + ":" + other.id)) return Reply.fail("已经举报过了");
        System.out.println("backend: user " + me.id + " reported user " + other.id);
        return Reply.ok("举报成功", obj("reuser_id", Store.str(other.id)));
    }

    // baidu?channelId&user_id: push channel of the user
    private static Reply pushChannel(Store s, Req q) {
        User u = s.user(q.id("user_id"));
        if (u == null) return Reply.fail("用户不存在");
        u.channelId = channel(q);
        return Reply.ok(obj("channelId", u.channelId));
    }
}
