// Stand-in for the app's REST backend (test scope): accounts, SMS codes, profile, uploads,
// regions, app version, daily tasks, news and the inbox.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public abstract class AccountApi extends Store {

    static final String[] MSG_TYPES = {"", "系统", "消息", "分享", "提问", "回答", "评论", "讲解", "总结", "评价", "鉴定", "反馈", "请假", "审批", "申请", "审核"};
    static final String[] LEAVE_TYPES = {"", "病假", "事假", "婚假", "丧假", "产假", "年假"};
    final Random random = new Random();

    @Override
    protected void register(Map<String, H> h, Set<String> open) {
        Collections.addAll(open, "AppLogin", "SendVerifyCode", "UserRegister", "ResetPassword", "GetRegions",
                "CheckNewVersion", "PostDebugLog", "UploadFile", "UpdateUserInfo");
        h.put("AppLogin", this::login);
        h.put("GetUserInfo", r -> userInfo(r.u));
        h.put("Logout", r -> {
            sessions.remove(me(r));
            return null;
        });
        h.put("SendVerifyCode", this::sendCode);
        h.put("UserRegister", this::register);
        h.put("ResetPassword", r -> {
            String phone = f(r, "mobileCode");
            if (phone.isEmpty()) {
                for (Map.Entry<String, String> e : sms.entrySet()) {
                    phone = e.getValue().equals(f(r, "verifyCode")) ? e.getKey() : phone;
                }
            }
            checkCode(phone, f(r, "verifyCode"));
            JsonObject u = byPhone(phone);
            check(u != null, "该手机号未注册");
            setPassword(u, f(r, "password"));
            return null;
        });
        h.put("UpdateUserInfo", this::updateUser);
        h.put("UploadFile", this::upload);
        h.put("DeleteFile", r -> {
            JsonObject up = need("uploads", f(r, "fileUrl"), "文件");
            check(s(up, "User").equals(me(r)), "无权删除该文件");
            remove("uploads", x -> x == up);
            blobs.remove(s(up, "Blob"));
            return null;
        });
        h.put("GetRegions", r -> {
            String since = f(r, "lastGetTime");
            r.msg = fmt("yyyy-MM-dd HH:mm:ss.000", new java.util.Date());
            List<JsonObject> l = where("regions", x -> s(x, "Time").compareTo(since) > 0);
            l.sort((a, b) -> n(a, "Grade") - n(b, "Grade"));
            return l;
        });
        h.put("CheckNewVersion", r -> {
            JsonObject best = null;
            String mine = f(r, "version");
            if (mine.matches("\\d{5,}")) {
                // a versionCode such as 30400 stands for 3.4.0
                int v = Integer.parseInt(mine);
                mine = v / 10000 + "." + v / 100 % 100 + "." + v % 100;
            }
            for (JsonObject v : rows("versions")) {
                if (compareVersion(s(v, "NewVersion"), best == null ? mine : s(best, "NewVersion")) > 0) {
                    best = v;
                }
            }
            if (best == null) {
                return null;
            }
            best = copy(best);
            best.addProperty("DownUrl", url(s(best, "DownUrl")));
            return best;
        });
        h.put("ResetUserPassword", r -> {
            check(b(r.u, "Admin"), "没有管理权限");
            JsonObject u = byPhone(f(r, "mobileCode"));
            check(u != null, "该手机号未注册");
            setPassword(u, "000000");
            return null;
        });
        h.put("PostMobileModelApply", r -> {
            checkCode(f(r, "mobileCode"), f(r, "verifyCode"));
            insert("modelApplies", o("User", me(r), "Reason", f(r, "reason"), "MobileCode",
                    f(r, "mobileCode"), "MobileModel", f(r, "mobileModel"), "Status", 0, "Time", now()));
            return null;
        });
        h.put("PostDaySign", r -> {
            check(done(r.u, "sign") == 0, "今天已经签到过了");
            int score = points(r.u, "sign");
            r.msg = "签到成功，积分+" + score;
            return null;
        });
        h.put("GetTodayTask", r -> {
            return map(rows("tasks"), t -> o("Name", s(t, "Name"), "ScoreOffer", s(t, "Score"), "FinishedCount", done(r.u, s(t, "Id")),
                        "FinishedMax", n(t, "Max")));
        });
        h.put("PostAdvise", r -> {
            check(!f(r, "content").isEmpty(), "请填写反馈内容");
            insert("advises", o("User", me(r), "Title", f(r, "title"), "Content", f(r, "content"), "Files", files(r), "Time", now()));
            return null;
        });
        h.put("PostAppShare", r -> {
            insert("shares", o("User", me(r), "Type", fi(r, "type", 0), "ShareId", f(r, "shareId"), "Time", now()));
            int score = points(r.u, "share");
            r.msg = score > 0 ? "积分+" + score : null;
            return null;
        });
        h.put("PostPushRegister", r -> {
            r.u.addProperty("DeviceToken", f(r, "deviceToken"));
            r.u.addProperty("MobileBrand", fi(r, "mobileBrand", 0));
            return null;
        });
        h.put("PostLoginPosInfo", r -> {
            r.u.add("LoginPos", o("Address", f(r, "gpsAddress"), "Latitude", f(r, "latitude"),
                    "Longitude", f(r, "longitude"), "Time", now()));
            return null;
        });
        h.put("PostDebugLog", r -> {
            insert("debugLogs", o("Log", parse(f(r, "debugLog")), "Time", now()));
            return null;
        });
        // ------------------------------------------------------------ news
        h.put("GetNewsHomeInfo", r -> {
            List<JsonObject> tops = new ArrayList<>();
            for (JsonObject ad : where("ads", a -> s(a, "Place").equals("news"))) {
                tops.add(adTop(ad));
            }
            for (JsonObject nw : where("news", x -> b(x, "Top"))) {
                tops.add(o("Id", s(nw, "Id"), "Title", s(nw, "Title"), "HeadUrl", url(s(nw, "HeadUrl")),
                        "ResType", 8, "RelType", 3, "IsFree", true));
            }
            return o("Tops", tops, "NewsList", newsList(r, ""));
        });
        h.put("GetNewsList", r -> {
            search(r, 5, f(r, "key"));
            return newsList(r, f(r, "key"));
        });
        h.put("GetNewsInfo", r -> {
            JsonObject nw = need("news", f(r, "id"), "资讯");
            nw.addProperty("ReadCount", n(nw, "ReadCount") + 1);
            List<JsonObject> remarks = remarks(3, s(nw, "Id"), r.u);
            return o("Id", s(nw, "Id"), "Title", s(nw, "Title"), "Source", s(nw, "Source"), "PubTime", s(nw, "PubTime"),
                    "ReadInfo", "阅读 " + n(nw, "ReadCount"), "Content", s(nw, "Content"), "KeyList", arr(nw, "KeyList"),
                    "RemarkCount", remarks.size(), "RemarkList", page(r, remarks));
        });
        h.put("GetNewsRemarkList", r -> page(r, remarks(3, need("news", f(r, "id"), "资讯").get("Id").getAsString(), r.u)));
        h.put("PostNewsRemarkInfo", r -> {
            need("news", f(r, "newId"), "资讯");
            check(!f(r, "remarkContent").trim().isEmpty(), "请输入评论内容");
            insert("remarks", o("Kind", 3, "Ref", f(r, "newId"), "User", me(r), "Remark", f(r, "remarkContent"),
                    "Time", now(), "Likes", new JsonArray(), "Files", new JsonArray()));
            return null;
        });
        // ------------------------------------------------------------ inbox
        h.put("GetMsgList", r -> {
            String key = f(r, "key");
            List<JsonObject> l = sortDesc(where("messages", m -> s(m, "To").equals(me(r))
                    && match(key, s(m, "Content"), name(s(m, "From")))), m -> s(m, "SendTime"));
            return map(page(r, l), m -> {
                m.addProperty("Read", true);
                return message(m, me(r));
            });
        });
        h.put("PostVoiceReadStatus", r -> {
            toggle(arr(need("uploads", f(r, "voiceId"), "语音"), "ReadBy"), me(r), true);
            return null;
        });
    }

    // ---------------------------------------------------------------- accounts

    JsonObject byPhone(String phone) {
        return phone.isEmpty() ? null : first("users", u -> s(u, "MobileCode").equals(phone));
    }

    void setPassword(JsonObject u, String pwd) {
        check(pwd.length() >= 6, "密码至少6位");
        u.addProperty("Password", pwd);
    }

    /** The SMS code last issued for a phone (tests read it through StubServer.smsCode). */
    void checkCode(String phone, String code) {
        check(!code.isEmpty() && code.equals(sms.get(phone)), "验证码错误");
        sms.remove(phone);
    }

    Object sendCode(Req r) {
        String phone = f(r, "mobileCode");
        check(phone.matches("1\\d{10}"), "手机号格式不正确");
        int temp = fi(r, "temp", 1);
        if (temp == 1 && byPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        } else if (temp == 2 && byPhone(phone) == null) {
            throw new Fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        insert("smsLog", o("Phone", phone, "Code", code, "Temp", temp, "Time", now()));
        return null;
    }

    Object register(Req r) {
        String phone = f(r, "mobiCode");
        check(byPhone(phone) == null, "该手机号已注册");
        check(!f(r, "name").trim().isEmpty(), "请填写姓名");
        checkCode(phone, f(r, "verifyCode"));
        JsonObject u = o("LoginName", phone, "Name", f(r, "name").trim(), "MobileCode", phone, "Sex", "",
                "Score", 0, "Coin", 0, "InviteCode", f(r, "inviteCode"), "CreateTime", now());
        setPassword(u, f(r, "password"));
        insert("users", u);
        return o("UserId", s(u, "Id"), "Msg", "注册成功");
    }

    Object login(Req r) {
        String account = f(r, "account");
        JsonObject u = first("users", x -> !account.isEmpty() && (s(x, "MobileCode").equals(account) || s(x, "LoginName").equals(account)));
        check(u != null && s(u, "Password").equals(f(r, "pwd")), "用户名或密码错误");
        String id = s(u, "Id");
        sessions.add(id);
        if (!u.has("MobileModel")) {
            u.addProperty("MobileModel", f(r, "mobileModel"));
        }
        u.addProperty("LoginModel", f(r, "mobileModel"));
        u.addProperty("AppVer", f(r, "appVer"));
        String since = f(r, "lastGetTime");
        String stamp = now();
        JsonObject change = o("LastGetTime", stamp,
                "NewMsgCount", where("messages", m -> s(m, "To").equals(id) && s(m, "SendTime").compareTo(since) > 0).size(),
                "NewResCount", where("resources", x -> s(x, "CreateTime").compareTo(since) > 0).size(),
                "NewGroupCount", where("groups", x -> s(x, "CreateTime").compareTo(since) > 0).size(),
                "NewExamCount", where("resources", x -> n(x, "ResType") == 3 && s(x, "CreateTime").compareTo(since) > 0).size(),
                "NewTestCount", where("resources", x -> (n(x, "ResType") == 4 || n(x, "ResType") == 5) && s(x, "CreateTime").compareTo(since) > 0).size());
        return o("UserId", id, "Name", s(u, "Name"), "HeadUrl", url(s(u, "HeadUrl")), "Coin", d(u, "Coin"),
                "LoginType", 1, "HasManagerRole", b(u, "Admin"), "DataChange", change);
    }

    JsonObject userInfo(JsonObject u) {
        String id = s(u, "Id");
        int open = 0;
        for (JsonObject t : rows("tasks")) {
            open += done(u, s(t, "Id")) < n(t, "Max") ? 1 : 0;
        }
        return o("UserId", id, "LoginName", s(u, "LoginName"), "Name", s(u, "Name"), "Sex", s(u, "Sex"),
                "ClassName", s(u, "ClassName"), "HeadUrl", url(s(u, "HeadUrl")), "GradeName", s(u, "GradeName"),
                "MobileCode", s(u, "MobileCode"), "RegionName", regionName(s(u, "Region")), "Coin", d(u, "Coin"),
                "Score", n(u, "Score"), "TestCount", where("resources", x -> has(arr(x, "Monitors"), id)).size(),
                "PayResCount", own("purchases", id, p -> true).size(), "GradeIconCount", grade(u),
                "IsDaySign", done(u, "sign") > 0, "NoFinishedTaskCount", open);
    }

    String regionName(String codes) {
        StringBuilder sb = new StringBuilder();
        for (String code : codes.split(",")) {
            JsonObject g = first("regions", x -> s(x, "Code").equals(code));
            sb.append(g == null ? "" : s(g, "Name"));
        }
        return sb.toString();
    }

    Object updateUser(Req r) {
        JsonObject u = r.u;
        if (u == null) {
            u = need("users", f(r, "newUserId"), "用户");
        }
        String field = f(r, "fieldName"), value = f(r, "fieldValue");
        if (field.equals(s(u, "Id")) && value.equals("HeadUrl")) {
            // The avatar page sends (userId, "HeadUrl", uploadId).
            field = "HeadUrl";
            value = s(need("uploads", f(r, "verifyCode"), "文件"), "Url");
        }
        if (field.equals("HeadUrl") && get("uploads", value) != null) {
            // The profile page after registering sends the upload's Id.
            value = s(get("uploads", value), "Url");
        }
        JsonObject self = u;
        switch (field) {
            case "LoginName":
            case "MobileCode": String v = value;
                if (field.equals("MobileCode")) {
                    checkCode(v, f(r, "verifyCode"));
                }
                String k = field;
                check(!v.isEmpty() && first("users", x -> x != self && s(x, k).equals(v)) == null, field.equals("LoginName") ? "该登录名已被使用" : "该手机号已被使用");
                u.addProperty(field, value);
                break;
            case "Name": check(!value.trim().isEmpty(), "姓名不能为空");
            case "Sex":
            case "Region": u.addProperty(field, value);
                break;
            case "HeadUrl": u.addProperty(field, value.startsWith(base) ? value.substring(base.length()) : value);
                break;
            case "Password": setPassword(u, value);
                break;
            default: throw new Fail("不支持修改" + field);
        }
        return null;
    }

    Object upload(Req r) {
        byte[] data = r.files.get("file-0-4");
        check(data != null, "没有收到文件");
        String name = r.fileNames.getOrDefault("file-0-4", "file");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        JsonObject up = insert("uploads", o("User", r.u == null ? "" : me(r), "Name", name, "Kind", f(r, "fileType"),
                "FileType", fileType(name), "Size", data.length, "Time", now(), "ReadBy", new JsonArray()));
        String blob = s(up, "Id") + ext;
        up.addProperty("Blob", blob);
        up.addProperty("Url", "/files/" + blob);
        blobs.put(blob, data);
        return o("Id", s(up, "Id"), "FileNameId", blob, "FileUrl", url(s(up, "Url")), "FileSize", data.length);
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p - q;
            }
        }
        return 0;
    }

    static int num(String t) {
        String d = t.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---------------------------------------------------------------- search keys

    void search(Req r, int from, String key) {
        if (key != null && !key.trim().isEmpty()) {
            insert("searches", o("User", me(r), "From", from, "Key", key.trim(), "Time", now()));
        }
    }

    // ---------------------------------------------------------------- news, remarks, messages

    JsonObject adTop(JsonObject ad) {
        return o("Id", s(ad, "RelId").isEmpty() ? url(s(ad, "Url")) : s(ad, "RelId"), "Title", s(ad, "Title"),
                "HeadUrl", url(s(ad, "HeadUrl")), "ResType", n(ad, "ResType"), "RelType", n(ad, "RelType"),
                "IsFree", d(get("resources", s(ad, "RelId")), "Price") <= 0, "AdId", s(ad, "Id"));
    }

    List<JsonObject> newsList(Req r, String key) {
        return map(page(r, sortDesc(where("news", x -> match(key, s(x, "Title"), s(x, "Source"),
                String.join(",", strs(arr(x, "KeyList"))))), x -> s(x, "PubTime"))), nw -> o("Id", s(nw, "Id"), "Name", s(nw, "Title"), "HeadUrl", url(s(nw, "HeadUrl")), "ResType", 8,
                    "RelType", 3, "Source", s(nw, "Source"), "IsFree", true,
                    "RemarkCount", where("remarks", x -> n(x, "Kind") == 3 && s(x, "Ref").equals(s(nw, "Id"))).size()));
    }

    /** Comments of one resource (kind 1) or news item (kind 3), newest first. */
    List<JsonObject> remarks(int kind, String ref, JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : sortDesc(where("remarks", x -> n(x, "Kind") == kind && s(x, "Ref").equals(ref)), x -> s(x, "Time"))) {
            JsonObject reply = x.has("Reply") ? x.getAsJsonObject("Reply") : null;
            out.add(attach(o("Id", s(x, "Id"), "RemarkUserInfo", poster(s(x, "User")), "RemarkTime", minute(s(x, "Time")),
                    "Score", n(x, "Score"), "Remark", s(x, "Remark"), "IsLike", has(arr(x, "Likes"), s(viewer, "Id")),
                    "LikeCount", arr(x, "Likes").size(), "HasReply", reply != null,
                    "ReplyInfo", reply == null ? null : attach(o("HeadUrl", url(s(user(s(reply, "User")), "HeadUrl")),
                            "UserName", name(s(reply, "User")), "ReplyBody", s(reply, "Content"),
                            "ReplyTime", minute(s(reply, "Time"))), arr(reply, "Files"), s(viewer, "Id"))),
                    arr(x, "Files"), s(viewer, "Id")));
        }
        return out;
    }

    /** NormalCode of a resource for a user (ResApi). */
    abstract int code(JsonObject u, JsonObject x);

    /** The Attachment shape of a resource as a viewer sees it, with an optional play or page position. */
    JsonObject resAttachment(String resId, int pos, JsonObject viewer) {
        JsonObject res = get("resources", resId);
        if (res == null) {
            return null;
        }
        String posStr = pos < 0 ? "" : n(res, "ResType") == 2 ? "第" + pos + "页" : String.format("%02d:%02d", pos / 60, pos % 60);
        return o("ResId", resId, "ResName", s(res, "Name"), "HeadUrl", url(s(res, "HeadUrl")), "ResType", n(res, "ResType"),
                "IsFree", d(res, "Price") <= 0, "Position", Math.max(pos, 0), "PositionStr", posStr,
                "NormalCode", code(viewer, res), "ExceptInfo", s(res, "ExceptInfo"));
    }

    JsonObject body(JsonObject m, String viewer) {
        String from = s(m, "From");
        JsonObject ref = m.has("Ref") ? m.getAsJsonObject("Ref") : null;
        return attach(o("Id", s(m, "Id"), "MsgType", n(m, "MsgType"), "MsgTypeName", MSG_TYPES[n(m, "MsgType") % 16],
                "SendTime", minute(s(m, "SendTime")), "Content", s(m, "Content"),
                "UserInfo", from.isEmpty() ? o("UserName", "系统消息") : poster(from),
                "Attachment", ref != null && s(ref, "Type").equals("res") ? resAttachment(s(ref, "Id"), n(ref, "Pos"), user(viewer)) : null),
                arr(m, "Files"), viewer);
    }

    JsonObject message(JsonObject m, String viewer) {
        JsonElement act = m.has("Action") ? m.get("Action") : o("Code", 0, "Name", "");
        JsonObject quote = m.has("Quote") ? get("messages", s(m, "Quote")) : null;
        return o("MsgBody", body(m, viewer), "Action", act, "Action_2", act, "Quote", quote == null ? null : body(quote, viewer));
    }
}
