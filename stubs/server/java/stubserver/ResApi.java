// Stand-in for the app's REST backend (test scope): home, discovery, learning resources, study
// progress, collections, comments, likes, notes, questions, sharing and (always unpaid) orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ResApi extends AccountApi {

    static final String[] RES_TYPES = {"", "视频", "文档", "题集", "试卷", "考试", "", "", "资讯", "课程包"};

    /** TestStatus, Score, PassMode and SpaceTime of an exam resource for a user. */
    abstract JsonObject testState(JsonObject u, JsonObject res);

    @Override
    protected void register(Map<String, H> h, Set<String> open) {
        super.register(h, open);
        h.put("GetHomeInfo", r -> {
            String id = me(r), since = f(r, "lastGetTime");
            r.msg = now();
            List<JsonObject> groupCounts = new ArrayList<>();
            int groupNew = 0;
            for (JsonObject g : groupsOf(id)) {
                String read = s(member(g, id), "ReadTime");
                int c = where("groupMsgs", m -> s(m, "Group").equals(s(g, "Id")) && !s(m, "User").equals(id)
                        && s(m, "Time").compareTo(read) > 0).size();
                groupNew += c;
                groupCounts.add(o("GroupId", s(g, "Id"), "MsgCount", c));
            }
            List<JsonObject> inbox = where("messages", m -> s(m, "To").equals(id));
            List<JsonObject> tests = where("resources", x -> isTest(x) && visible(r.u, x));
            float hours = 0;
            for (JsonObject p : own("progress", id, p -> true)) {
                hours += n(p, "Seconds") / 3600f;
            }
            JsonObject counts = o("MyResCount", mine(r.u).size(), "MyMsgCount", inbox.size(),
                    "MyNewMsgCount", where("messages", m -> s(m, "To").equals(id) && !b(m, "Read")).size(),
                    "MyTestCount", tests.size(),
                    "MyNewTestCount", where("resources", x -> isTest(x) && visible(r.u, x)
                            && first("attempts", a -> s(a, "User").equals(id) && s(a, "Res").equals(s(x, "Id"))) == null).size(),
                    "MyQuestCount", own("questions", id, q -> true).size(),
                    "MyNewQuestCount", own("questions", id, q -> q.has("Answer")
                            && s(q.getAsJsonObject("Answer"), "Time").compareTo(since) > 0).size(),
                    "MyErrCount", own("mistakes", id, x -> true).size(),
                    "MyGroupCount", groupsOf(id).size(), "MyResStudyHour", Math.round(hours * 10) / 10f,
                    "NewGroupCount", where("groups", g -> s(g, "CreateTime").compareTo(since) > 0).size(),
                    "NewRankCount", where("points", p -> s(p, "Time").compareTo(since) > 0).stream().map(p -> s(p, "User")).distinct().count(),
                    "NewsMsgCount", where("news", x -> s(x, "PubTime").compareTo(since) > 0).size(),
                    "MyGroupMsgCount", groupCounts);
            List<JsonObject> tops = new ArrayList<>();
            for (JsonObject ad : where("ads", a -> s(a, "Place").equals("home"))) {
                tops.add(adTop(ad));
            }
            for (JsonObject x : where("resources", x -> b(x, "Top"))) {
                tops.add(o("Id", s(x, "Id"), "Title", s(x, "Name"), "HeadUrl", url(s(x, "HeadUrl")), "ResType", n(x, "ResType"),
                        "IsFree", d(x, "Price") <= 0));
            }
            List<JsonObject> res = map(page(r, sortDesc(where("resources", x -> listed(x)), x -> s(x, "CreateTime"))), x -> found(x, r.u));
            return o("MyCounts", counts, "Tops", tops, "StudyRes", res);
        });
        h.put("GetStudyRes", r -> {
            String key = f(r, "key");
            search(r, 3, key);
            return map(page(r, sortDesc(where("resources", x -> listed(x) && match(key, s(x, "Name"),
                    s(x, "FromName"))), x -> s(x, "CreateTime"))), x -> found(x, r.u));
        });
        h.put("GetRankList", r -> {
            return map(page(r, rows("ranks")), k -> {
                List<String> heads = new ArrayList<>();
                for (JsonObject u : ranked(k)) {
                    if (heads.size() < 3) {
                        heads.add(url(s(u, "HeadUrl")));
                    }
                }
                return o("Id", s(k, "Id"), "Title", s(k, "Title"), "Memo", s(k, "Memo"), "HeadUrls", heads);
            });
        });
        h.put("GetRankInfo", r -> {
            JsonObject k = need("ranks", f(r, "Id"), "排行");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : ranked(k)) {
                out.add(o("Id", s(u, "Id"), "RankNo", String.valueOf(out.size() + 1), "Name", s(u, "Name"),
                        "HeadUrl", url(s(u, "HeadUrl")), "Memo", score(metric(k, u)) + s(k, "Unit")));
            }
            return out;
        });
        h.put("GetSearchKey", r -> {
            int from = fi(r, "searchFrom", 3);
            Map<String, Integer> count = new LinkedHashMap<>();
            Set<String> last = new LinkedHashSet<>();
            for (JsonObject x : sortDesc(where("searches", x -> n(x, "From") == from), x -> s(x, "Time"))) {
                count.merge(s(x, "Key"), 1, Integer::sum);
                if (s(x, "User").equals(me(r)) && last.size() < 10) {
                    last.add(s(x, "Key"));
                }
            }
            List<String> hot = new ArrayList<>(count.keySet());
            hot.sort(Comparator.comparingInt(k -> -count.get(k)));
            for (String k : strs(t("hotKeys"))) {
                if (!hot.contains(k)) {
                    hot.add(k);
                }
            }
            return o("HotSearchKeys", hot.subList(0, Math.min(8, hot.size())), "LastSearchKeys", new ArrayList<>(last));
        });
        h.put("GetScanData", r -> {
            String type = f(r, "relType"), id = f(r, "relId");
            JsonObject x = type.equals("GROUP") ? get("groups", id) : type.equals("NEWS") ? get("news", id) : get("resources", id);
            check(x != null, "无法识别的二维码");
            if (type.equals("GROUP")) {
                return o("Id", id, "Name", s(x, "Name"), "RelType", 2, "IsFree", true,
                        "IsAdded", member(x, me(r)) != null);
            } else if (type.equals("NEWS")) {
                return o("Id", id, "Name", s(x, "Title"), "RelType", 3, "ResType", 8, "IsFree", true);
            }
            return o("Id", id, "Name", s(x, "Name"), "ResType", n(x, "ResType"), "IsFree", d(x, "Price") <= 0,
                    "IsAdded", owned(r.u, x), "NormalCode", code(r.u, x), "ExceptInfo", s(x, "ExceptInfo"));
        });
        h.put("UpdateAdCount", r -> {
            JsonObject ad = need("ads", f(r, "adId"), "广告");
            ad.addProperty("Clicks", n(ad, "Clicks") + 1);
            return null;
        });
        // ------------------------------------------------------------ resource details
        h.put("GetTryResData", r -> detail(r, false));
        h.put("GetResDetail", r -> detail(r, true));
        h.put("GetTryPackResData", r -> {
            JsonObject res = pack(f(r, "resId"));
            JsonObject out = base(res, r);
            List<JsonObject> all = new ArrayList<>(), free = new ArrayList<>();
            for (JsonObject item : objs(arr(res, "Items"))) {
                JsonObject x = get("resources", s(item, "ResId"));
                JsonObject d = packDir(item, x, r.u);
                all.add(d);
                if (x != null && d(x, "Price") <= 0) {
                    free.add(d);
                }
            }
            out.add("PackDirs", o("DirDatas", all, "FreeDatas", free));
            return foundFields(out, res);
        });
        h.put("GetPackDetail", r -> {
            JsonObject res = pack(f(r, "resId"));
            check(owned(r.u, res), "请先购买该课程");
            JsonObject out = o("Id", s(res, "Id"), "Name", s(res, "Name"), "HeadUrl", url(s(res, "HeadUrl")),
                    "IsCollect", collected(r.u, res), "FreeDatas", new JsonArray());
            JsonArray dirs = arr(out, "DirDatas");
            for (JsonObject item : objs(arr(res, "Items"))) {
                JsonObject x = get("resources", s(item, "ResId"));
                if (x != null && d(x, "Price") <= 0) {
                    arr(out, "FreeDatas").add(study(x, r.u));
                }
                JsonObject d = packDir(item, x, r.u);
                d.addProperty("Percent", x == null ? 0 : percent(r.u, x));
                dirs.add(d);
            }
            return out;
        });
        h.put("UpdatePlayRecord", r -> {
            JsonObject res = studied(r);
            int len = Math.max(1, n(res, "Len"));
            int start = Math.max(0, fi(r, "playStart", 0)), length = Math.max(0, fi(r, "playLength", 0));
            JsonObject p = progress(r.u, res);
            if (!f(r, "packId").isEmpty()) {
                p.addProperty("Pack", f(r, "packId"));
            }
            p.addProperty("Seconds", n(p, "Seconds") + length);
            p.addProperty("LastPos", Math.min(len, start + length));
            addSpan(arr(p, "Spans"), start, Math.min(len, start + length));
            int covered = covered(arr(p, "Spans"), 0, len);
            p.addProperty("Percent", Math.min(100, covered * 100 / len));
            p.addProperty("Over", b(p, "Over") || covered >= len - 2);
            points(r.u, "study");
            return dirs(res, r.u);
        });
        h.put("PostPagingData", r -> {
            JsonObject res = studied(r);
            int page = fi(r, "pageNo", 1);
            check(page >= 1 && page <= Math.max(1, n(res, "PageCount")), "页码无效");
            JsonObject p = progress(r.u, res);
            if (!f(r, "packId").isEmpty()) {
                p.addProperty("Pack", f(r, "packId"));
            }
            toggle(arr(p, "Pages"), String.valueOf(page), true);
            p.addProperty("Seconds", n(p, "Seconds") + Math.max(0, fi(r, "readTime", 0)));
            p.addProperty("LastPos", page);
            p.addProperty("Percent", arr(p, "Pages").size() * 100 / Math.max(1, n(res, "PageCount")));
            p.addProperty("Over", n(p, "Percent") >= 100);
            points(r.u, "study");
            return dirs(res, r.u);
        });
        h.put("GetMyRes", r -> {
            String key = r.f.get("key");
            search(r, 1, key);
            return map(page(r, where("resources", x -> mine(r.u).contains(s(x, "Id")) && match(key, s(x, "Name")))), x -> study(x, r.u));
        });
        h.put("GetMyFeeResList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : page(r, own("purchases", me(r), p -> true))) {
                JsonObject x = get("resources", s(p, "Res"));
                if (x != null) {
                    out.add(o("Id", s(x, "Id"), "Name", s(x, "Name"), "HeadUrl", url(s(x, "HeadUrl")), "ResType", n(x, "ResType"),
                            "FromName", s(x, "FromName"), "ResTypeName", RES_TYPES[n(x, "ResType") % 10],
                            "MobileModel", s(p, "MobileModel"), "NormalCode", code(r.u, x), "ExceptInfo", s(x, "ExceptInfo")));
                }
            }
            return out;
        });
        // ------------------------------------------------------------ collect and share
        h.put("GetMyCollectList", r -> {
            String key = r.f.get("key");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : page(r, sortDesc(own("collects", me(r), c -> true), c -> s(c, "Time")))) {
                JsonObject x = get("resources", s(c, "Res"));
                if (x != null && match(key, s(x, "Name"))) {
                    out.add(found(x, r.u));
                }
            }
            return out;
        });
        h.put("UnOrCollectRes", r -> {
            JsonObject x = need("resources", f(r, "resId"), "资源");
            remove("collects", c -> s(c, "User").equals(me(r)) && s(c, "Res").equals(s(x, "Id")));
            if (fi(r, "type", 1) == 1) {
                insert("collects", o("User", me(r), "Res", s(x, "Id"), "Time", now()));
            }
            return null;
        });
        h.put("QueryShareUser", r -> {
            String key = f(r, "key");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : where("users", u -> u != r.u && !b(u, "Admin") && !key.isEmpty() && match(key, s(u, "Name"), s(u, "MobileCode"),
                    s(u, "LoginName")))) {
                String phone = s(u, "MobileCode");
                out.add(o("UserId", s(u, "Id"), "UserName", s(u, "Name"),
                        "Memo", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone));
            }
            return out;
        });
        h.put("PostResInShare", r -> {
            JsonObject x = need("resources", f(r, "resId"), "资源");
            for (String id : f(r, "userIds").split(",")) {
                if (user(id.trim()) != null) {
                    notify(id.trim(), me(r), 3, s(r.u, "Name") + " 向你分享了《" + s(x, "Name") + "》", null,
                            o("Type", "res", "Id", s(x, "Id"), "Pos", -1));
                }
            }
            return null;
        });
        h.put("PostResShare", r -> {
            insert("shares", o("User", me(r), "Type", fi(r, "type", 0), "Res", f(r, "resId"), "Time", now()));
            int score = points(r.u, "share");
            return score > 0 ? "，积分+" + score : "";
        });
        // ------------------------------------------------------------ comments and likes
        h.put("GetResRemarkList", r -> page(r, remarks(1, need("resources", f(r, "resId"), "资源").get("Id").getAsString(), r.u)));
        h.put("PostResRemark", r -> {
            JsonObject x = need("resources", f(r, "resId"), "资源");
            int score = fi(r, "score", 0);
            check(score >= 0 && score <= 10, "评分无效");
            remove("remarks", c -> n(c, "Kind") == 1 && s(c, "Ref").equals(s(x, "Id")) && s(c, "User").equals(me(r)));
            insert("remarks", o("Kind", 1, "Ref", s(x, "Id"), "User", me(r), "Score", score, "Remark", f(r, "content"),
                    "Files", files(r), "Likes", new JsonArray(), "Time", now()));
            points(r.u, "remark");
            return null;
        });
        h.put("LikeOrUnlike", r -> {
            int type = fi(r, "type", 1);
            JsonObject x = get(type == 2 ? "groupMsgs" : "remarks", f(r, "recId"));
            check(x != null, "内容不存在");
            toggle(arr(x, "Likes"), me(r), fi(r, "op", 1) == 1);
            return null;
        });
        // ------------------------------------------------------------ notes and questions
        h.put("GetResNoteList", r -> {
            String me = me(r);
            return map(page(r, sortDesc(where("notes", x -> s(x, "Res").equals(f(r, "resId"))
                    && (s(x, "User").equals(me) || b(x, "Share"))), x -> s(x, "Time"))), x -> {
                JsonObject a = resAttachment(s(x, "Res"), n(x, "Pos"), r.u);
                return attach(o("Name", name(s(x, "User")), "HeadUrl", url(s(user(s(x, "User")), "HeadUrl")),
                        "Content", s(x, "Content"), "NoteTime", minute(s(x, "Time")),
                        "Position", Math.max(0, n(x, "Pos")), "PositionStr", s(a, "PositionStr")), arr(x, "Files"), me);
            });
        });
        h.put("PostResNote", r -> {
            need("resources", f(r, "resId"), "资源");
            insert("notes", o("User", me(r), "Res", f(r, "resId"), "Content", f(r, "content"),
                    "Pos", fi(r, "playPos", -1), "Share", fb(r, "isShare"), "Files", files(r), "Time", now()));
            return null;
        });
        h.put("GetMyNoteList", r -> {
            String key = r.f.get("key"), me = me(r);
            return map(page(r, sortDesc(own("notes", me, x -> match(key, s(x, "Content"))),
                    x -> s(x, "Time"))), x -> attach(o("Id", s(x, "Id"), "Content", s(x, "Content"), "Time", minute(s(x, "Time")),
                        "Attachment", resAttachment(s(x, "Res"), n(x, "Pos"), r.u)), arr(x, "Files"), me));
        });
        h.put("PostResQuestion", r -> {
            JsonObject x = need("resources", f(r, "resId"), "资源");
            check(!f(r, "content").isEmpty() || files(r).size() > 0, "请输入问题内容");
            JsonObject q = insert("questions", o("User", me(r), "Res", s(x, "Id"), "Content", f(r, "content"),
                    "Pos", fi(r, "playPos", -1), "Files", files(r), "Time", now()));
            String teacher = s(x, "Teacher").isEmpty() ? s(first("users", u -> b(u, "Admin")), "Id") : s(x, "Teacher");
            JsonObject m = notify(teacher, me(r), 4, f(r, "content"), action(2, "解答", 0, 1, s(x, "Name")),
                    o("Type", "res", "Id", s(x, "Id"), "Pos", fi(r, "playPos", -1), "Question", s(q, "Id")));
            m.add("Files", files(r));
            return null;
        });
        h.put("GetResQuestionList", r -> {
            return map(page(r, sortDesc(where("questions", q -> s(q, "Res").equals(f(r, "resId"))), q -> s(q, "Time"))), q -> o("Question", question(q, r.u, false), "Answer", answer(q, r.u)));
        });
        h.put("GetMyQuestionList", r -> {
            String key = r.f.get("key");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject q : page(r, sortDesc(where("questions", q -> s(q, "User").equals(me(r))
                    && match(key, s(q, "Content"))), q -> s(q, "Time")))) {
                JsonObject x = get("resources", s(q, "Res"));
                out.add(o("Id", s(q, "Id"), "ResId", s(q, "Res"), "ResType", n(x, "ResType"), "ResName", s(x, "Name"),
                        "Question", question(q, r.u, true), "Answer", answer(q, r.u)));
            }
            return out;
        });
        // ------------------------------------------------------------ orders (never paid here)
        h.put("PostPayInfo", r -> {
            int payType = fi(r, "payType", 1), prodType = fi(r, "prodType", 1);
            float price = (float) Double.parseDouble(f(r, "price").isEmpty() ? "0" : f(r, "price"));
            String subject;
            if (prodType == 1) {
                JsonObject x = need("resources", f(r, "prodId"), "资源");
                check(d(x, "Price") > 0 && !owned(r.u, x), "该资源无需购买");
                check(Math.abs(d(x, "Price") - price) <= 0.001, "价格已变动，请刷新后重试");
                subject = s(x, "Name");
            } else {
                JsonObject suit = first("coinSuits", c -> n(c, "FaceValue") == prodType && Math.abs(d(c, "Price") - price) < 0.001);
                check(suit != null, "充值套餐不存在");
                subject = prodType + "金币";
            }
            JsonObject order = insert("orders", o("User", me(r), "PayType", payType, "ProdType", prodType,
                    "ProdId", f(r, "prodId"), "Group", f(r, "groupId"), "Count", fi(r, "count", 1), "Price", price,
                    "Status", "UNPAID", "Time", now()));
            String no = s(order, "Id").replace("-", "");
            if (payType == 2) {
                // The WeChat Pay fields here are fixed placeholders. The sign is only the hex
                // String.hashCode of the order number, not a signature made with a merchant key as
                // WeChat Pay requires, so WeChat would refuse this request if it were actually
                // sent.
                return o("appId", "stub-wx", "partnerId", "stub-partner", "prepayId", no, "nonceStr", no.substring(0, 16),
                        "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(no.hashCode()));
            }
            // Alipay's app payment expects a server-signed order string, with method, charset,
            // sign_type, timestamp, version and sign, and with the order fields inside
            // biz_content. This one is flat, unsigned and not URL-encoded, so it only carries the
            // order number, amount and subject through to the app.
            return "app_id=stub&out_trade_no=" + no + "&total_amount=" + price + "&subject=" + subject;
        });
        h.put("GetCoinSuit", r -> rows("coinSuits"));
    }

    // ---------------------------------------------------------------- rules

    boolean isTest(JsonObject x) {
        return n(x, "ResType") == 4 || n(x, "ResType") == 5;
    }

    /** Shown in discovery: every stand-alone resource. */
    boolean listed(JsonObject x) {
        return !b(x, "Hidden");
    }

    List<JsonObject> groupsOf(String userId) {
        return where("groups", g -> member(g, userId) != null);
    }

    JsonObject member(JsonObject g, String userId) {
        for (JsonObject m : objs(arr(g, "Members"))) {
            if (s(m, "User").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    boolean manager(JsonObject g, String userId) {
        return n(member(g, userId), "Role") == 1;
    }

    boolean bought(JsonObject u, JsonObject x) {
        return first("purchases", p -> s(p, "User").equals(s(u, "Id")) && s(p, "Res").equals(s(x, "Id"))) != null;
    }

    boolean assigned(JsonObject u, JsonObject x) {
        for (JsonObject g : groupsOf(s(u, "Id"))) {
            if (has(arr(g, "ResIds"), s(x, "Id"))) {
                return true;
            }
        }
        return false;
    }

    /** Free, bought, assigned through a group, or part of an owned course package. */
    boolean owned(JsonObject u, JsonObject x) {
        if (d(x, "Price") <= 0 || bought(u, x) || assigned(u, x)) {
            return true;
        }
        for (JsonObject p : where("resources", p -> n(p, "ResType") == 9 && p != x)) {
            for (JsonObject item : objs(arr(p, "Items"))) {
                if (s(item, "ResId").equals(s(x, "Id")) && (bought(u, p) || assigned(u, p))) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean visible(JsonObject u, JsonObject x) {
        return owned(u, x);
    }

    /**
     * NormalCode: the resource's own state (1 delisted, 3 training ended, 4 hours not reached, with its ExceptInfo)
     * when it has one, else 2 when a bought resource is opened on another device model than it was bought on.
     */
    int code(JsonObject u, JsonObject x) {
        if (n(x, "NormalCode") != 0) {
            return n(x, "NormalCode");
        }
        JsonObject p = first("purchases", q -> s(q, "User").equals(s(u, "Id")) && s(q, "Res").equals(s(x, "Id")));
        return p != null && !s(p, "MobileModel").isEmpty() && !s(p, "MobileModel").equals(s(u, "LoginModel")) ? 2 : 0;
    }

    Set<String> mine(JsonObject u) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject x : rows("resources")) {
            if (bought(u, x) || assigned(u, x)) {
                ids.add(s(x, "Id"));
            }
        }
        for (JsonObject p : own("progress", s(u, "Id"), p -> true)) {
            ids.add(s(p, "Res"));
        }
        for (JsonObject a : own("attempts", s(u, "Id"), a -> !s(a, "Res").isEmpty())) {
            ids.add(s(a, "Res"));
        }
        return ids;
    }

    boolean collected(JsonObject u, JsonObject x) {
        return first("collects", c -> s(c, "User").equals(s(u, "Id")) && s(c, "Res").equals(s(x, "Id"))) != null;
    }

    int avgScore(JsonObject x) {
        List<JsonObject> l = where("remarks", c -> n(c, "Kind") == 1 && s(c, "Ref").equals(s(x, "Id")));
        int sum = 0;
        for (JsonObject c : l) {
            sum += n(c, "Score");
        }
        return l.isEmpty() ? 0 : Math.round(sum / (float) l.size());
    }

    JsonObject prog(JsonObject u, JsonObject x) {
        return first("progress", q -> s(q, "User").equals(s(u, "Id")) && s(q, "Res").equals(s(x, "Id")));
    }

    JsonObject progress(JsonObject u, JsonObject x) {
        JsonObject p = prog(u, x);
        return p != null ? p : insert("progress", o("User", s(u, "Id"), "Res", s(x, "Id"), "Seconds", 0, "Percent", 0));
    }

    int percent(JsonObject u, JsonObject x) {
        if (n(x, "ResType") == 9) {
            int sum = 0, c = 0;
            for (JsonObject item : objs(arr(x, "Items"))) {
                JsonObject y = get("resources", s(item, "ResId"));
                if (y != null) {
                    sum += percent(u, y);
                    c++;
                }
            }
            return c == 0 ? 0 : sum / c;
        }
        JsonObject p = prog(u, x);
        return p == null ? 0 : n(p, "Percent");
    }

    static void addSpan(JsonArray spans, int a, int b) {
        if (b <= a) {
            return;
        }
        List<int[]> l = new ArrayList<>();
        for (JsonObject sp : objs(spans)) {
            l.add(new int[]{n(sp, "A"), n(sp, "B")});
        }
        l.add(new int[]{a, b});
        l.sort(Comparator.comparingInt(x -> x[0]));
        while (spans.size() > 0) {
            spans.remove(0);
        }
        int[] cur = null;
        for (int[] x : l) {
            if (cur != null && x[0] <= cur[1]) {
                cur[1] = Math.max(cur[1], x[1]);
            } else {
                if (cur != null) {
                    spans.add(o("A", cur[0], "B", cur[1]));
                }
                cur = x;
            }
        }
        spans.add(o("A", cur[0], "B", cur[1]));
    }

    static int covered(JsonArray spans, int a, int b) {
        int c = 0;
        for (JsonObject sp : objs(spans)) {
            c += Math.max(0, Math.min(b, n(sp, "B")) - Math.max(a, n(sp, "A")));
        }
        return c;
    }

    List<JsonObject> dirs(JsonObject x, JsonObject u) {
        JsonObject p = u == null ? null : prog(u, x);
        List<JsonObject> out = new ArrayList<>();
        boolean doc = n(x, "ResType") == 2;
        for (JsonObject d : objs(arr(x, "Dirs"))) {
            int a = n(d, "StartPos"), b = n(d, "EndPos");
            boolean done = false;
            if (p != null && doc) {
                done = true;
                for (int i = a; i <= b; i++) {
                    done &= has(arr(p, "Pages"), String.valueOf(i));
                }
            } else if (p != null) {
                done = covered(arr(p, "Spans"), a, b) * 10 >= (b - a) * 9;
            }
            out.add(o("Name", s(d, "Name"), "StartPos", a, "EndPos", b,
                    "TimeLen", doc ? (b - a + 1) + "页" : String.format("%02d:%02d", (b - a) / 60, (b - a) % 60), "IsStudied", done));
        }
        return out;
    }

    JsonObject found(JsonObject x, JsonObject u) {
        return o("Id", s(x, "Id"), "Name", s(x, "Name"), "HeadUrl", url(s(x, "HeadUrl")), "ResType", n(x, "ResType"),
                "NormalCode", code(u, x), "ExceptInfo", s(x, "ExceptInfo"), "IsAdded", owned(u, x), "IsFree", d(x, "Price") <= 0,
                "IsBuyed", bought(u, x), "Price", d(x, "Price"), "TimeLen", n(x, "Len") / 60, "PageCount", n(x, "PageCount"),
                "AvgScore", avgScore(x), "ExerCount", arr(x, "Subjects").size());
    }

    JsonObject study(JsonObject x, JsonObject u) {
        JsonObject p = prog(u, x);
        String from = s(x, "FromName");
        for (JsonObject g : groupsOf(s(u, "Id"))) {
            from = has(arr(g, "ResIds"), s(x, "Id")) ? s(g, "Name") : from;
        }
        JsonObject out = o("Id", s(x, "Id"), "Name", s(x, "Name"), "HeadUrl", url(s(x, "HeadUrl")), "ResType", n(x, "ResType"),
                "NormalCode", code(u, x), "ExceptInfo", s(x, "ExceptInfo"), "FromName", from, "ResTypeName", RES_TYPES[n(x, "ResType") % 10],
                "Count", own("attempts", s(u, "Id"), a -> s(a, "Res").equals(s(x, "Id")) && b(a, "Finished")).size(),
                "Percent", percent(u, x), "TotalHour", Math.round(n(x, "Len") / 360f) / 10f, "RequireHour", d(x, "RequireHour"),
                "LearnHour", p == null ? 0 : Math.round(n(p, "Seconds") / 360f) / 10f, "TimeLen", n(x, "Len") / 60,
                "PageCount", n(x, "PageCount"), "ExerCount", arr(x, "Subjects").size(), "PassMode", -1);
        if (isTest(x)) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : testState(u, x).entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    JsonObject pack(String id) {
        JsonObject x = need("resources", id, "课程");
        check(n(x, "ResType") == 9, "不是课程包");
        return x;
    }

    JsonObject packDir(JsonObject item, JsonObject x, JsonObject u) {
        if (x == null) {
            return o("Name", s(item, "Name"), "DirGrade", n(item, "DirGrade") == 0 ? 1 : n(item, "DirGrade"));
        }
        return o("Id", s(x, "Id"), "Name", s(x, "Name"), "HeadUrl", url(s(x, "HeadUrl")), "ResType", n(x, "ResType"),
                "NormalCode", code(u, x), "ExceptInfo", s(x, "ExceptInfo"), "DirGrade", 2, "TimeLen", n(x, "Len") / 60,
                "PageCount", n(x, "PageCount"), "ExerCount", arr(x, "Subjects").size(), "FromName", s(x, "FromName"),
                "ResTypeName", RES_TYPES[n(x, "ResType") % 10]);
    }

    /** Fields of every Resource detail. */
    JsonObject base(JsonObject x, Req r) {
        List<JsonObject> remarks = remarks(1, s(x, "Id"), r.u);
        return o("Id", s(x, "Id"), "Name", s(x, "Name"), "HeadUrl", url(s(x, "HeadUrl")), "Url", url(s(x, "Url")),
                "TimeLen", n(x, "Len"), "RemarkCount", remarks.size(), "Remarks", page(r, remarks),
                "PlayCount", n(x, "PlayCount"), "IsCollect", collected(r.u, x), "ExerCount", arr(x, "Subjects").size());
    }

    JsonObject foundFields(JsonObject out, JsonObject x) {
        out.addProperty("FromName", s(x, "FromName"));
        out.addProperty("Memo", s(x, "Memo"));
        out.addProperty("Price", d(x, "Price"));
        out.addProperty("BuyCount", n(x, "BuyCount") + where("purchases", p -> s(p, "Res").equals(s(x, "Id"))).size());
        out.addProperty("AvgScore", avgScore(x));
        out.addProperty("AttachCount", arr(x, "Attach").size());
        return out;
    }

    Object detail(Req r, boolean studyView) {
        JsonObject x = need("resources", f(r, "resId"), "资源");
        boolean own = owned(r.u, x);
        check(!studyView || own, "请先购买该资源");
        JsonObject out = base(x, r);
        if (!studyView) {
            foundFields(out, x);
            out.addProperty("TryPlayTimeLen", own ? n(x, "Len") : n(x, "TryLen"));
            out.add("Dirs", j(dirs(x, r.u)));
            return out;
        }
        x.addProperty("PlayCount", n(x, "PlayCount") + 1);
        out.addProperty("PlayCount", n(x, "PlayCount"));
        JsonObject p = progress(r.u, x);
        out.add("Dirs", j(dirs(x, r.u)));
        out.addProperty("LastPlayTime", n(p, "LastPos"));
        out.addProperty("IsPlayOver", b(p, "Over"));
        out.addProperty("Count", own("attempts", me(r), a -> s(a, "Res").equals(s(x, "Id"))
                && b(a, "Finished")).size());
        out.addProperty("IsOnlyOrderPlay", b(x, "IsOnlyOrderPlay"));
        JsonArray atts = new JsonArray();
        for (JsonObject a : objs(arr(x, "Attach"))) {
            atts.add(o("Name", s(a, "Name"), "FileType", fileType(s(a, "Url")), "Url", url(s(a, "Url")), "SourceUrl", url(s(a, "Url"))));
        }
        out.add("AttachList", atts);
        JsonArray quizzes = new JsonArray();
        for (JsonObject q : objs(arr(x, "Quizzes"))) {
            JsonObject e = o("Id", s(q, "Id"), "Title", s(q, "Title"), "ResId", s(x, "Id"), "PointTime", n(q, "PointTime"),
                    "Count", arr(q, "Subjects").size(), "IsAllowRemark", false);
            JsonArray cards = new JsonArray(), subs = new JsonArray();
            for (JsonObject sub : objs(arr(q, "Subjects"))) {
                cards.add(o("Id", s(sub, "Id"), "SortNo", n(sub, "SortNo")));
                subs.add(subject(sub, r.u));
            }
            e.add("AnswerCards", cards);
            e.add("Subjects", subs);
            quizzes.add(e);
        }
        out.add("ExamInStudy", quizzes);
        return out;
    }

    JsonObject studied(Req r) {
        JsonObject x = need("resources", f(r, "resId"), "资源");
        check(owned(r.u, x), "请先购买该资源");
        return x;
    }

    /** A question subject as the app shows it while answering (no standard answer). */
    JsonObject subject(JsonObject sub, JsonObject u) {
        JsonArray items = new JsonArray();
        List<String> texts = strs(arr(sub, "Items"));
        for (int i = 0; i < texts.size(); i++) {
            items.add(o("Id", s(sub, "Id") + "-" + (char) ('A' + i), "SortNo", i, "Content", texts.get(i)));
        }
        return o("Id", s(sub, "Id"), "TypeCode", n(sub, "TypeCode"), "SortNo", n(sub, "SortNo"),
                "GroupContent", s(sub, "GroupContent"), "Content", s(sub, "Content"), "Score", s(sub, "Score"),
                "IsCollected", first("subjectCollects", c -> s(c, "User").equals(s(u, "Id")) && s(c, "Subject").equals(s(sub, "Id"))) != null,
                "Items", items);
    }

    JsonObject question(JsonObject q, JsonObject viewer, boolean mine) {
        JsonObject a = resAttachment(s(q, "Res"), n(q, "Pos"), viewer);
        JsonObject out = attach(o("Name", name(s(q, "User")), "HeadUrl", url(s(user(s(q, "User")), "HeadUrl")),
                "Time", minute(s(q, "Time")), "Content", s(q, "Content"), "Position", Math.max(0, n(q, "Pos")),
                "PositionStr", s(a, "PositionStr")), arr(q, "Files"), s(viewer, "Id"));
        if (mine) {
            out.addProperty("Id", s(q, "Id"));
            out.addProperty("ResId", s(q, "Res"));
            out.addProperty("ResType", n(get("resources", s(q, "Res")), "ResType"));
            out.addProperty("ResName", s(a, "ResName"));
            out.add("Attachment", a);
        }
        return out;
    }

    JsonObject answer(JsonObject q, JsonObject viewer) {
        if (!q.has("Answer")) {
            return null;
        }
        JsonObject a = q.getAsJsonObject("Answer");
        return attach(o("Name", name(s(a, "User")), "HeadUrl", url(s(user(s(a, "User")), "HeadUrl")),
                "Time", minute(s(a, "Time")), "Content", s(a, "Content")), arr(a, "Files"), s(viewer, "Id"));
    }

    List<JsonObject> ranked(JsonObject k) {
        List<JsonObject> l = where("users", u -> !b(u, "Admin"));
        l.sort(Comparator.comparingDouble(u -> -metric(k, u)));
        return l;
    }

    float metric(JsonObject k, JsonObject u) {
        if (s(k, "Kind").equals("study")) {
            float h = 0;
            for (JsonObject p : own("progress", s(u, "Id"), p -> true)) {
                h += n(p, "Seconds") / 3600f;
            }
            return Math.round(h * 10) / 10f;
        }
        return n(u, "Score");
    }
}
