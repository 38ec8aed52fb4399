// Stand-in for the app's REST backend (test scope): groups, group messages and evaluations,
// join requests, attendance clock-ins, QR sign sessions, leave requests with their review,
// roll call, and the replies to actionable inbox messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GroupApi extends ExamApi {

    static final List<String> CLOCK = Arrays.asList("", "正常", "迟到", "早退", "缺卡", "请假");
    static final String[] NAMING = {"", "已到", "未到", "请假"};
    static final String[] LEVELS = {"", "优", "良", "中", "差"};

    @Override
    protected void register(Map<String, H> h, Set<String> open) {
        super.register(h, open);
        h.put("GetGroupList", r -> {
            String key = f(r, "key");
            search(r, 4, key);
            return map(page(r, sortDesc(where("groups", g -> match(key, s(g, "Name"), s(g, "Memo"))), g -> s(g, "CreateTime"))), g -> o("Id", s(g, "Id"), "Name", s(g, "Name"), "HeadUrl", url(s(g, "HeadUrl")), "RelType", 2,
                        "IsAdded", member(g, me(r)) != null, "IsFree", true, "MemberCount", arr(g, "Members").size(),
                        "GroupType", n(g, "GroupType"), "GroupTypeName", s(g, "GroupTypeName"), "Manager", managers(g),
                        "HeadUrls", heads(g)));
        });
        h.put("GetMyGroupList", r -> {
            String me = me(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : page(r, groupsOf(me))) {
                List<JsonObject> msgs = msgs(g, me);
                String read = s(member(g, me), "ReadTime");
                out.add(o("Id", s(g, "Id"), "Name", s(g, "Name"), "GroupType", n(g, "GroupType"), "GroupTypeName", s(g, "GroupTypeName"),
                        "DoingName", msgs.isEmpty() ? "" : s(msgs.get(0), "Content").replaceAll("<[^>]*>", ""),
                        "Manager", managers(g), "MemberCount", arr(g, "Members").size(), "HeadUrls", heads(g),
                        "NewMsgCount", where("groupMsgs", m -> s(m, "Group").equals(s(g, "Id")) && !s(m, "User").equals(me)
                                && s(m, "Time").compareTo(read) > 0).size()));
            }
            return out;
        });
        h.put("GetGroupInfo", r -> {
            JsonObject g = need("groups", f(r, "Id"), "群组");
            return o("Name", s(g, "Name"), "Memo", s(g, "Memo"), "IsOpenApply", b(g, "IsOpenApply"));
        });
        h.put("PostGroupApply", r -> {
            JsonObject g = need("groups", f(r, "groupId"), "群组");
            String me = me(r);
            if (member(g, me) != null) {
                throw new Fail("你已经是该群成员");
            } else if (!b(g, "IsOpenApply")) {
                throw new Fail("该群暂不接受申请");
            } else if (first("applies", a -> s(a, "User").equals(me) && s(a, "Group").equals(s(g, "Id")) && n(a, "Status") == 0) != null) {
                throw new Fail("已提交申请，请等待审核");
            }
            JsonObject a = insert("applies", o("Group", s(g, "Id"), "User", me, "Name", f(r, "name"), "BirthDate", f(r, "birthDate"),
                    "Content", f(r, "content"), "Files", files(r), "Status", 0, "Time", now()));
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (n(m, "Role") == 1) {
                    notify(s(m, "User"), me, 14, f(r, "name") + " 申请加入「" + s(g, "Name") + "」：" + f(r, "content"),
                            action(8, "审核", 4, 2, s(g, "Name")), o("Type", "apply", "Id", s(a, "Id"))).add("Files", files(r));
                }
            }
            return null;
        });
        h.put("ScanToAddGroup", r -> {
            JsonObject g = need("groups", f(r, "groupId"), "群组");
            join(g, me(r));
            return null;
        });
        h.put("GetGroupData", r -> {
            JsonObject g = group(r, "groupId");
            String me = me(r);
            List<JsonObject> accept = new ArrayList<>(), tops = new ArrayList<>(), res = new ArrayList<>();
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (n(m, "Role") == 1 && !s(m, "User").equals(me)) {
                    accept.add(o("Id", s(m, "User"), "Name", name(s(m, "User"))));
                }
            }
            for (JsonObject ad : where("ads", a -> s(a, "Place").equals("group"))) {
                tops.add(adTop(ad));
            }
            for (String id : strs(arr(g, "ResIds"))) {
                JsonObject x = get("resources", id);
                if (x != null) {
                    res.add(study(x, r.u));
                }
            }
            String qr = qrUrl("ADD-GROUP{#}" + s(g, "Id") + "{#}" + s(g, "Name"));
            JsonObject config = o("Id", s(g, "Id"), "Name", s(g, "Name"), "GroupType", n(g, "GroupType"), "CheckType", n(g, "CheckType"),
                    "TimeType", n(g, "TimeType"), "IsManageRole", manager(g, me), "QrUrl", qr, "ChatTypeNames", arr(g, "ChatTypes"),
                    "AcceptUsers", accept, "CheckTypeNames", arr(g, "CheckTypes"));
            List<JsonObject> list = groupMsgs(r, g);
            return o("GroupConfig", config, "Tops", tops, "MsgList", list, "ResList", res);
        });
        h.put("GetGroupMsgList", r -> groupMsgs(r, group(r, "groupId")));
        h.put("PostGroupMsg", this::postGroupMsg);
        h.put("GetGroupAntUserList", r -> {
            JsonObject g = group(r, "groupId");
            String me = me(r);
            List<JsonObject> out = new ArrayList<>();
            if (manager(g, me)) {
                out.add(o("UserId", ALL, "Name", "所有人", "HeadUrl", "", "RoleName", ""));
            }
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (!s(m, "User").equals(me)) {
                    out.add(o("UserId", s(m, "User"), "Name", name(s(m, "User")), "HeadUrl", url(s(user(s(m, "User")), "HeadUrl")),
                            "RoleName", role(m)));
                }
            }
            return out;
        });
        h.put("GetGroupMemberList", r -> {
            JsonObject g = group(r, "groupId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : objs(arr(g, "Members"))) {
                String uid = s(m, "User");
                JsonObject last = null;
                for (JsonObject x : msgs(g, me(r))) {
                    last = last == null && s(x, "User").equals(uid) ? x : last;
                }
                out.add(o("UserId", uid, "Name", name(uid), "HeadUrl", url(s(user(uid), "HeadUrl")), "TeacherInfo", s(m, "TeacherInfo"),
                        "RoleName", role(m), "LastMsg", last == null ? "" : s(last, "Content").replaceAll("<[^>]*>", ""),
                        "MobileCode", s(user(uid), "MobileCode")));
            }
            return out;
        });
        h.put("GetMemberCheckMsgList", r -> {
            JsonObject g = group(r, "groupId");
            String who = f(r, "memberUserId"), me = me(r);
            check(manager(g, me) || who.equals(me), "只能查看自己的评价");
            return map(page(r, where("groupMsgs", m -> s(m, "Group").equals(s(g, "Id")) && s(m, "Accept").equals(who)
                    && n(m, "ChatType") >= 20)), m -> groupMsg(g, m, me));
        });
        h.put("PostExitGroup", r -> {
            JsonObject g = group(r, "groupId");
            check(n(g, "GroupType") == 2, "该群不允许退出");
            JsonObject m = member(g, me(r));
            arr(g, "Members").remove(m);
            return null;
        });
        // ------------------------------------------------------------ scheduled clock-in
        h.put("GetWorkTimeInfo", r -> {
            JsonObject g = group(r, "groupId");
            String who = f(r, "memberUserId").isEmpty() ? me(r) : f(r, "memberUserId");
            check(who.equals(me(r)) || manager(g, me(r)), "只能查看自己的考勤");
            return slots(g, who, f(r, "queryDate").isEmpty() ? today() : f(r, "queryDate"), me(r));
        });
        h.put("PostWorkClockInfo", r -> {
            JsonObject g = group(r, "groupId");
            String me = me(r), day = today();
            JsonObject slot = slot(g, f(r, "timeNo"));
            check(clock(g, me, day, f(r, "timeNo")) == null, "该时段已打卡");
            String hm = fmt("HH:mm", new Date());
            String status = n(slot, "Kind") == 2 ? (hm.compareTo(s(slot, "Time")) >= 0 ? "正常" : "早退")
                    : (hm.compareTo(s(slot, "Time")) <= 0 ? "正常" : "迟到");
            insert("clocks", o("Group", s(g, "Id"), "User", me, "Date", day, "TimeNo", f(r, "timeNo"), "Time", hm,
                    "Status", status, "Wifi", f(r, "wifiName"), "Gps", f(r, "gpsAddress"), "Lat", f(r, "latitude"), "Lng", f(r, "longitude")));
            return slots(g, me, day, me);
        });
        h.put("QueryWorkTimeInfo1", r -> {
            JsonObject g = group(r, "groupId");
            check(manager(g, me(r)), "没有管理权限");
            String day = f(r, "queryDate").isEmpty() ? today() : f(r, "queryDate"), who = f(r, "memberUserId");
            List<JsonObject> datas = new ArrayList<>();
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (who.isEmpty() || who.equals(s(m, "User"))) {
                    datas.add(dayRow(g, s(m, "User"), name(s(m, "User")), day));
                }
            }
            return o("Titles", titles(g), "MemberList", memberList(g), "Datas", datas);
        });
        h.put("QueryWorkTimeInfo2", r -> {
            JsonObject g = group(r, "groupId");
            String me = me(r);
            String who = f(r, "memberUserId").isEmpty() || !manager(g, me) ? me : f(r, "memberUserId");
            List<JsonObject> datas = new ArrayList<>();
            if (!f(r, "queryDate").isEmpty()) {
                datas.add(dayRow(g, who, f(r, "queryDate"), f(r, "queryDate")));
            } else {
                for (int i = 0; i < 90; i++) {
                    String day = fmt("yyyy-MM-dd", new Date(System.currentTimeMillis() - i * 86400000L));
                    if (i == 0 || first("clocks", c -> s(c, "User").equals(who) && s(c, "Date").equals(day)) != null
                            || leave(g, who, day + " 12:00") != null) {
                        datas.add(dayRow(g, who, day, day));
                    }
                }
            }
            List<JsonObject> members = new ArrayList<>();
            members.add(o("UserId", who, "Name", name(who)));
            return o("Titles", titles(g), "MemberList", members, "Datas", datas);
        });
        // ------------------------------------------------------------ QR sign sessions
        h.put("GetSignQrcodeList", r -> {
            JsonObject g = group(r, "groupId");
            return map(page(r, sortDesc(where("qrSigns", q -> s(q, "Group").equals(s(g, "Id"))), q -> s(q, "Start"))), q -> scanSign(g, q, me(r)));
        });
        h.put("QueryRandTimeInfo1", r -> {
            JsonObject g = group(r, "groupId");
            JsonObject q = need("qrSigns", f(r, "qrcodeId"), "签到");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (n(m, "Role") != 1) {
                    out.add(randRow(q, s(m, "User"), name(s(m, "User")), g));
                }
            }
            return out;
        });
        h.put("QueryRandTimeInfo2", r -> {
            JsonObject g = group(r, "groupId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject q : sortDesc(where("qrSigns", q -> s(q, "Group").equals(s(g, "Id"))), q -> s(q, "Start"))) {
                out.add(randRow(q, me(r), s(q, "Name"), g));
            }
            return out;
        });
        h.put("PostSignQrcodeInfo", r -> {
            JsonObject g = need("groups", f(r, "GroupId"), "群组");
            check(manager(g, me(r)), "没有管理权限");
            Date start = date(f(r, "StartTime")), end = date(f(r, "EndTime"));
            check(start != null && end != null && end.after(start), "请填写正确的起止时间");
            check(!f(r, "Name").trim().isEmpty(), "请填写名称");
            JsonObject q = f(r, "Id").isEmpty() ? insert("qrSigns", o("Group", s(g, "Id"), "Creator", me(r), "Time", now()))
                    : need("qrSigns", f(r, "Id"), "签到");
            q.addProperty("Name", f(r, "Name").trim());
            q.addProperty("Start", fmt("yyyy-MM-dd HH:mm", start));
            q.addProperty("End", fmt("yyyy-MM-dd HH:mm", end));
            q.addProperty("IsNeedSignIn", !"false".equals(f(r, "IsNeedSignIn")));
            q.addProperty("IsNeedSignOut", !"false".equals(f(r, "IsNeedSignOut")));
            q.addProperty("LoseTime", fi(r, "LoseTime", 0));
            q.addProperty("Count", fi(r, "Count", 0));
            return null;
        });
        h.put("DeleteSignQrcode", r -> {
            JsonObject q = need("qrSigns", f(r, "Id"), "签到");
            check(manager(get("groups", s(q, "Group")), me(r)), "没有管理权限");
            remove("qrSigns", x -> x == q);
            remove("signs", x -> s(x, "Qr").equals(s(q, "Id")));
            return null;
        });
        h.put("GetSignQrcodeInfo", r -> {
            JsonObject q = need("qrSigns", f(r, "QrId"), "签到");
            return o("StartEndTimeName", span(q), "SignName", s(q, "Name"));
        });
        h.put("PostRandSignInfo", r -> {
            JsonObject q = need("qrSigns", f(r, "qrcodeId"), "签到");
            JsonObject g = get("groups", s(q, "Group"));
            String me = me(r);
            check(member(g, me) != null, "你不是该群成员");
            boolean in = !f(r, "signFlag").equals("SIGN-EXIT");
            check(b(q, in ? "IsNeedSignIn" : "IsNeedSignOut"), in ? "本次无需签到" : "本次无需签退");
            check(sign(q, me, in) == null, in ? "你已签到" : "你已签退");
            long now = System.currentTimeMillis(), start = date(s(q, "Start")).getTime(), end = date(s(q, "End")).getTime();
            long lose = n(q, "LoseTime") * 60000L;
            check(in ? now >= start - 1800000 && now <= end : now >= start && now <= end + 1800000, "不在" + (in ? "签到" : "签退") + "时间内");
            String status = in ? (now <= start + lose ? "正常" : "迟到") : (now >= end - lose ? "正常" : "早退");
            JsonObject x = insert("signs", o("Qr", s(q, "Id"), "User", me, "In", in, "Time", fmt("HH:mm", new Date()),
                    "Status", status, "Wifi", f(r, "wifiName"), "Address", f(r, "gpsAddress")));
            return o("SignTime", s(x, "Time"), "SignStatusName", status, "SignName", s(q, "Name") + (in ? " 签到" : " 签退"),
                    "SignWifiName", f(r, "wifiName"), "SignAddress", f(r, "gpsAddress"));
        });
        // ------------------------------------------------------------ leave
        h.put("PostLeaveApply", r -> {
            JsonObject g = group(r, "groupId");
            Date start = date(f(r, "startTime")), end = date(f(r, "endTime"));
            int type = fi(r, "leaveType", 0);
            if (start == null || end == null || !end.after(start)) {
                throw new Fail("请填写正确的请假时间");
            } else if (type < 1 || type > 6) {
                throw new Fail("请选择请假类型");
            }
            String raw = f(r, "auditUserIds");
            List<String> auditors = raw.startsWith("[") ? strs(parse(raw).getAsJsonArray()) : Arrays.asList(raw.split(","));
            JsonArray audits = new JsonArray();
            for (String id : auditors) {
                if (member(g, id.trim()) != null) {
                    audits.add(o("User", id.trim(), "Flag", 1));
                }
            }
            check(audits.size() > 0, "请选择审批人");
            JsonObject lv = insert("leaves", o("Group", s(g, "Id"), "User", me(r), "Type", type,
                    "Start", fmt("yyyy-MM-dd HH:mm", start), "End", fmt("yyyy-MM-dd HH:mm", end), "Memo", f(r, "content"),
                    "Files", files(r), "Audits", audits, "Status", 1, "Time", now()));
            for (JsonObject a : objs(audits)) {
                notify(s(a, "User"), me(r), 12, "申请" + LEAVE_TYPES[type] + "：" + s(lv, "Start") + " 至 " + s(lv, "End")
                        + "，" + f(r, "content"), action(7, "审批", 3, 2, s(g, "Name")), o("Type", "leave", "Id", s(lv, "Id")));
            }
            return null;
        });
        h.put("GetLeaveInfo", r -> {
            JsonObject lv = need("leaves", f(r, "Id"), "请假");
            List<JsonObject> audit = new ArrayList<>();
            audit.add(o("Flag", 1, "Info", name(s(lv, "User")) + " 提交申请 " + minute(s(lv, "Time"))));
            for (JsonObject a : objs(arr(lv, "Audits"))) {
                int flag = n(a, "Flag");
                audit.add(o("Flag", flag, "Info", name(s(a, "User")) + (flag == 1 ? " 待审批" : (flag == 0 ? " 已同意 " : " 已驳回 ")
                        + minute(s(a, "Time")) + (s(a, "Info").isEmpty() ? "" : "：" + s(a, "Info")))));
            }
            return attach(o("UserName", name(s(lv, "User")), "LeaveTypeName", LEAVE_TYPES[n(lv, "Type") % 7], "StartTime", s(lv, "Start"),
                    "EndTime", s(lv, "End"), "Memo", s(lv, "Memo"), "AuditInfo", audit), arr(lv, "Files"), me(r));
        });
        // ------------------------------------------------------------ roll call
        h.put("GetRoomNamingList1", r -> {
            JsonObject g = group(r, "groupId");
            String sel = f(r, "timeNo");
            JsonArray slots = arr(g, "WorkTimes");
            if (sel.isEmpty() && slots.size() > 0) {
                sel = s(slots.get(0).getAsJsonObject(), "TimeNo");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : objs(slots)) {
                list.add(o("Id", s(x, "TimeNo"), "Name", s(x, "Name") + " " + s(x, "Time"), "IsSelected", s(x, "TimeNo").equals(sel)));
            }
            List<JsonObject> members = new ArrayList<>();
            String day = today(), item = sel;
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (n(m, "Role") != 1) {
                    JsonObject st = slotStatus(g, slot(g, item), s(m, "User"), day);
                    members.add(namingMember(g, m, s(st, "Status"), s(st, "Leave"), item, day, me(r)));
                }
            }
            return o("ListData", list, "MemberList", members);
        });
        h.put("GetRoomNamingList2", r -> {
            JsonObject g = group(r, "groupId");
            List<JsonObject> sessions = sortDesc(where("qrSigns", q -> s(q, "Group").equals(s(g, "Id"))), q -> s(q, "Start"));
            String sel = f(r, "qrcodeId").isEmpty() && !sessions.isEmpty() ? s(sessions.get(0), "Id") : f(r, "qrcodeId");
            List<JsonObject> list = new ArrayList<>(), members = new ArrayList<>();
            for (JsonObject q : sessions) {
                list.add(o("Id", s(q, "Id"), "Name", s(q, "Name"), "IsSelected", s(q, "Id").equals(sel)));
            }
            JsonObject q = get("qrSigns", sel);
            for (JsonObject m : objs(arr(g, "Members"))) {
                if (n(m, "Role") != 1 && q != null) {
                    JsonObject td = timeData(q, s(m, "User"), true, g);
                    members.add(namingMember(g, m, s(td, "ClockStatusName"), s(td, "LeaveApplyId"), sel, "", me(r)));
                }
            }
            return o("ListData", list, "MemberList", members);
        });
        h.put("PostRoomNamingInfo", r -> {
            JsonObject g = group(r, "groupId");
            check(manager(g, me(r)), "没有管理权限");
            String who = f(r, "memberUserId"), item = f(r, "selectedItemId");
            int status = fi(r, "statusCode", 0);
            check(member(g, who) != null && !item.isEmpty() && status >= 1 && status <= 3, "点名信息不完整");
            String day = get("qrSigns", item) != null ? "" : today();
            remove("namings", x -> s(x, "Group").equals(s(g, "Id")) && s(x, "User").equals(who) && s(x, "Item").equals(item)
                    && s(x, "Date").equals(day));
            insert("namings", o("Group", s(g, "Id"), "User", who, "Item", item, "Date", day, "Status", status, "By", me(r)));
            return null;
        });
        h.put("QueryMemberMsg", r -> {
            JsonObject g = group(r, "groupId");
            String me = me(r), type = f(r, "msgTypeCode"), who = f(r, "memberUserId"), from = f(r, "queryStartDate");
            List<JsonObject> filtered = new ArrayList<>();
            for (JsonObject m : page(r, filter(msgs(g, me), type, who, from))) {
                filtered.add(groupMsg(g, m, me));
            }
            JsonArray types = new JsonArray();
            types.addAll(arr(g, "ChatTypes"));
            types.addAll(arr(g, "CheckTypes"));
            return o("MsgList", filtered, "MsgTypeList", types, "MemberList", manager(g, me) ? memberList(g) : new ArrayList<>());
        });
        h.put("PostMsgReply", this::reply);
    }

    // ---------------------------------------------------------------- groups and messages

    JsonObject group(Req r, String key) {
        JsonObject g = need("groups", f(r, key), "群组");
        check(member(g, me(r)) != null, "你不是该群成员");
        return g;
    }

    void join(JsonObject g, String uid) {
        if (member(g, uid) == null) {
            arr(g, "Members").add(o("User", uid, "Role", 0, "ReadTime", ""));
        }
    }

    String managers(JsonObject g) {
        List<String> l = new ArrayList<>();
        for (JsonObject m : objs(arr(g, "Members"))) {
            if (n(m, "Role") == 1) {
                l.add(name(s(m, "User")));
            }
        }
        return String.join(",", l);
    }

    List<String> heads(JsonObject g) {
        List<String> l = new ArrayList<>();
        for (JsonObject m : objs(arr(g, "Members"))) {
            if (l.size() < 4) {
                l.add(url(s(user(s(m, "User")), "HeadUrl")));
            }
        }
        return l;
    }

    static String role(JsonObject m) {
        return !s(m, "RoleName").isEmpty() ? s(m, "RoleName") : n(m, "Role") == 1 ? "管理员" : "成员";
    }

    List<JsonObject> memberList(JsonObject g) {
        return map(objs(arr(g, "Members")), m -> o("UserId", s(m, "User"), "Name", name(s(m, "User"))));
    }

    /** Messages of a group the user may read, newest first: chat for all, reports for their parties and managers. */
    List<JsonObject> msgs(JsonObject g, String me) {
        boolean admin = manager(g, me);
        return sortDesc(where("groupMsgs", m -> s(m, "Group").equals(s(g, "Id")) && (n(m, "ChatType") <= 1 || b(m, "Share") || admin
                || s(m, "User").equals(me) || s(m, "Accept").equals(me))), m -> s(m, "Time"));
    }

    List<JsonObject> filter(List<JsonObject> l, String type, String who, String from) {
        l.removeIf(m -> !type.isEmpty() && !String.valueOf(n(m, "ChatType")).equals(type)
                || !who.isEmpty() && !s(m, "User").equals(who) && !s(m, "Accept").equals(who)
                || !from.isEmpty() && s(m, "Time").compareTo(from) < 0);
        return l;
    }

    List<JsonObject> groupMsgs(Req r, JsonObject g) {
        String me = me(r);
        if (fi(r, "pageIndex", 0) == 0) {
            member(g, me).addProperty("ReadTime", now());
        }
        return map(page(r, msgs(g, me)), m -> groupMsg(g, m, me));
    }

    String typeName(JsonObject g, int chatType) {
        for (JsonObject t : objs(arr(g, "ChatTypes"))) {
            if (n(t, "ChatType") == chatType) {
                return s(t, "Name");
            }
        }
        for (JsonObject t : objs(arr(g, "CheckTypes"))) {
            if (n(t, "ChatType") == chatType) {
                return s(t, "Name");
            }
        }
        return "消息";
    }

    JsonObject groupMsg(JsonObject g, JsonObject m, String viewer) {
        int chat = n(m, "ChatType");
        JsonObject body = attach(o("Id", s(m, "Id"), "MsgType", chat <= 1 ? 2 : chat >= 20 ? 9 : 8, "MsgTypeName", typeName(g, chat),
                "SendTime", minute(s(m, "Time")), "Content", s(m, "Content"), "UserInfo", poster(s(m, "User")),
                "Attachment", s(m, "TaskRes").isEmpty() ? null : resAttachment(s(m, "TaskRes"), -1, user(viewer)),
                "IsLike", has(arr(m, "Likes"), viewer), "LikeCount", arr(m, "Likes").size(),
                "ValueType", n(m, "ValueType"), "CheckName", s(m, "CheckName")), arr(m, "Files"), viewer);
        if (m.has("Grade")) {
            body.addProperty("ValueGrade", n(m, "Grade"));
        }
        return o("MsgBody", body);
    }

    Object postGroupMsg(Req r) {
        JsonObject g = group(r, "groupId");
        String me = me(r);
        int chat = Math.max(1, fi(r, "chatType", 1));
        JsonArray files = files(r);
        check(!f(r, "content").trim().isEmpty() || files.size() > 0, "请输入内容");
        String accept = f(r, "acceptUserId");
        boolean eval = chat >= 20;
        check(!eval || manager(g, me) && member(g, accept) != null, "只有管理员可以评价成员");
        String content = f(r, "content");
        if (!f(r, "startDate").isEmpty()) {
            content = "【" + f(r, "startDate") + " 至 " + f(r, "endDate") + "】" + content;
        } else if (!f(r, "month").isEmpty()) {
            content = "【" + f(r, "month") + "】" + content;
        }
        JsonObject m = insert("groupMsgs", o("Group", s(g, "Id"), "User", me, "ChatType", chat, "Content", content,
                "Share", fi(r, "shareFlag", 0) == 1, "Accept", accept, "TaskRes", f(r, "taskResId"), "Files", files,
                "Likes", new JsonArray(), "Time", now()));
        if (eval) {
            grade(g, m, fi(r, "gradeScoreValue", 0), s(r.u, "Name"));
            notify(accept, me, 9, s(r.u, "Name") + " 在「" + s(g, "Name") + "」中评价了你：" + content, null, null);
        } else if (!accept.isEmpty() && member(g, accept) != null) {
            notify(accept, me, 8, content, action(6, "点评", n(g, "CheckType"), 2, s(g, "Name")), o("Type", "gmsg", "Id", s(m, "Id")))
                    .add("Files", files);
        }
        String ants = f(r, "AntUserIdList");
        if (!ants.isEmpty()) {
            List<String> ids = ants.startsWith("[") ? strs(parse(ants).getAsJsonArray()) : Arrays.asList(ants.split(","));
            for (JsonObject x : objs(arr(g, "Members"))) {
                String uid = s(x, "User");
                if (!uid.equals(me) && (ids.contains(uid) || ids.contains(ALL) && manager(g, me))) {
                    notify(uid, me, 2, s(r.u, "Name") + " 在「" + s(g, "Name") + "」中@了你：" + content, null, null);
                }
            }
        }
        return null;
    }

    void grade(JsonObject g, JsonObject m, int value, String by) {
        boolean levels = n(g, "CheckType") == 1;
        check(value >= 1 && value <= (levels ? 4 : 100), "请选择评价等级或分数");
        m.addProperty("ValueType", levels ? 1 : 2);
        m.addProperty("Grade", value);
        m.addProperty("CheckName", by + "：" + (levels ? LEVELS[value] : value + "分"));
    }

    // ---------------------------------------------------------------- attendance

    JsonObject slot(JsonObject g, String timeNo) {
        for (JsonObject x : objs(arr(g, "WorkTimes"))) {
            if (s(x, "TimeNo").equals(timeNo)) {
                return x;
            }
        }
        throw new Fail("考勤时段不存在");
    }

    JsonObject clock(JsonObject g, String uid, String day, String timeNo) {
        return first("clocks", c -> s(c, "Group").equals(s(g, "Id")) && s(c, "User").equals(uid) && s(c, "Date").equals(day)
                && s(c, "TimeNo").equals(timeNo));
    }

    /** An approved leave of the user covering that moment. */
    JsonObject leave(JsonObject g, String uid, String moment) {
        return first("leaves", l -> s(l, "Group").equals(s(g, "Id")) && s(l, "User").equals(uid) && n(l, "Status") == 0
                && s(l, "Start").compareTo(moment) <= 0 && s(l, "End").compareTo(moment) >= 0);
    }

    JsonObject slotStatus(JsonObject g, JsonObject slot, String uid, String day) {
        JsonObject c = clock(g, uid, day, s(slot, "TimeNo"));
        JsonObject lv = leave(g, uid, day + " " + s(slot, "Time"));
        String now = fmt("yyyy-MM-dd HH:mm", new Date());
        String status = c != null ? s(c, "Status") : lv != null ? "请假"
                : (day + " " + (n(slot, "Kind") == 2 ? "23:59" : s(slot, "Time"))).compareTo(now) < 0 ? "缺卡" : "";
        return o("Status", status, "Clock", c, "Leave", lv == null ? "" : s(lv, "Id"));
    }

    String naming(JsonObject g, String uid, String item, String day) {
        JsonObject x = first("namings", y -> s(y, "Group").equals(s(g, "Id")) && s(y, "User").equals(uid) && s(y, "Item").equals(item)
                && s(y, "Date").equals(day));
        return x == null ? "" : NAMING[n(x, "Status")];
    }

    List<JsonObject> slots(JsonObject g, String uid, String day, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : objs(arr(g, "WorkTimes"))) {
            JsonObject st = slotStatus(g, x, uid, day);
            JsonObject c = st.has("Clock") ? st.getAsJsonObject("Clock") : null;
            out.add(o("Name", s(x, "Name"), "TimeNo", s(x, "TimeNo"), "TimeName", s(x, "Time"), "ClockTime", s(c, "Time"),
                    "ClockStatusName", s(st, "Status"), "GpsAddress", s(c, "Gps"), "WifiName", s(c, "Wifi"),
                    "NamingStatusName", naming(g, uid, s(x, "TimeNo"), day), "ClockStatus", Math.max(0, CLOCK.indexOf(s(st, "Status"))),
                    "IsClockEnable", uid.equals(viewer) && day.equals(today()) && c == null, "ApplyId", s(st, "Leave")));
        }
        return out;
    }

    List<String> titles(JsonObject g) {
        List<String> l = new ArrayList<>();
        for (JsonObject x : objs(arr(g, "WorkTimes"))) {
            if (l.size() < 6) {
                l.add(s(x, "Name") + " " + s(x, "Time"));
            }
        }
        return l;
    }

    JsonObject dayRow(JsonObject g, String uid, String label, String day) {
        JsonObject row = o("UserId", uid, "Name", label);
        int i = 0;
        for (JsonObject x : objs(arr(g, "WorkTimes"))) {
            if (++i <= 6) {
                JsonObject st = slotStatus(g, x, uid, day);
                row.add("TimeData" + i, o("ClockStatusName", s(st, "Status"), "NamingStatusName", naming(g, uid, s(x, "TimeNo"), day),
                        "LeaveApplyId", s(st, "Leave")));
            }
        }
        return row;
    }

    JsonObject namingMember(JsonObject g, JsonObject m, String status, String leave, String item, String day, String viewer) {
        JsonObject u = user(s(m, "User"));
        int code = CLOCK.indexOf(status);
        return o("UserId", s(m, "User"), "Name", s(u, "Name"), "HeadUrl", url(s(u, "HeadUrl")), "Sex", s(u, "Sex"),
                "ClockStatusName", status, "NamingStatusName", naming(g, s(m, "User"), item, day),
                "ClockStatus", code > 0 ? code : null, "ApplyId", leave, "IsNamingEnable", manager(g, viewer));
    }

    static String span(JsonObject q) {
        String a = s(q, "Start"), b = s(q, "End");
        return a + " - " + (a.length() >= 10 && b.startsWith(a.substring(0, 10)) ? b.substring(11) : b);
    }

    JsonObject sign(JsonObject q, String uid, boolean in) {
        return first("signs", x -> s(x, "Qr").equals(s(q, "Id")) && s(x, "User").equals(uid) && b(x, "In") == in);
    }

    JsonObject timeData(JsonObject q, String uid, boolean in, JsonObject g) {
        JsonObject x = sign(q, uid, in);
        JsonObject lv = leave(g, uid, s(q, in ? "Start" : "End"));
        String status = x != null ? s(x, "Status") : lv != null ? "请假"
                : s(q, "End").compareTo(fmt("yyyy-MM-dd HH:mm", new Date())) < 0 ? "缺卡" : "";
        return o("ClockTime", s(x, "Time"), "ClockStatusName", status, "ClockAddress", s(x, "Address"),
                "NamingStatusName", naming(g, uid, s(q, "Id"), ""), "LeaveApplyId", lv == null ? "" : s(lv, "Id"));
    }

    JsonObject randRow(JsonObject q, String uid, String label, JsonObject g) {
        return o("Name", label, "HeadUrl", url(s(user(uid), "HeadUrl")), "StartEndTimeName", span(q),
                "IsNeedSignIn", b(q, "IsNeedSignIn"), "IsNeedSignOut", b(q, "IsNeedSignOut"),
                "TimeData1", timeData(q, uid, true, g), "TimeData2", timeData(q, uid, false, g));
    }

    JsonObject scanSign(JsonObject g, JsonObject q, String viewer) {
        String id = s(q, "Id");
        return o("Id", id, "Name", s(q, "Name"), "StartTime", s(q, "Start"), "EndTime", s(q, "End"), "StartEndTimeName", span(q),
                "Count", n(q, "Count"), "SignCount", where("signs", x -> s(x, "Qr").equals(id) && b(x, "In")).size(),
                "OutCount", where("signs", x -> s(x, "Qr").equals(id) && !b(x, "In")).size(),
                "IsNeedSignIn", b(q, "IsNeedSignIn"), "IsNeedSignOut", b(q, "IsNeedSignOut"),
                "IsCanEdit", manager(g, viewer) && s(q, "Start").compareTo(fmt("yyyy-MM-dd HH:mm", new Date())) > 0,
                "LoseTime", n(q, "LoseTime"), "SignInQrUrl", qrUrl("SIGN-ENTER{#}" + id),
                "SignOutQrUrl", qrUrl("SIGN-EXIT{#}" + id));
    }

    // ---------------------------------------------------------------- inbox replies

    Object reply(Req r) {
        JsonObject m = need("messages", f(r, "msgId"), "消息");
        String me = me(r);
        check(s(m, "To").equals(me), "无权处理该消息");
        JsonObject act = m.has("Action") ? m.getAsJsonObject("Action") : o("Code", 0);
        check(n(act, "Code") != -1, "该消息已处理");
        JsonObject ref = m.has("Ref") ? m.getAsJsonObject("Ref") : new JsonObject();
        int code = fi(r, "actionCode", n(act, "Code")), select = fi(r, "selectValue", 0);
        String content = f(r, "content"), from = s(m, "From");
        int type = 2;
        if (code == 7) {
            JsonObject lv = need("leaves", s(ref, "Id"), "请假");
            check(select == 2 || select == 3, "请选择是否同意");
            for (JsonObject a : objs(arr(lv, "Audits"))) {
                if (s(a, "User").equals(me)) {
                    a.addProperty("Flag", select == 2 ? 0 : -1);
                    a.addProperty("Info", content);
                    a.addProperty("Time", now());
                }
            }
            int status = 0;
            for (JsonObject a : objs(arr(lv, "Audits"))) {
                status = n(a, "Flag") == -1 ? -1 : status == -1 ? -1 : n(a, "Flag") == 1 ? 1 : status;
            }
            lv.addProperty("Status", status);
            content = (select == 2 ? "同意了你的请假申请：" : "驳回了你的请假申请：") + content;
            type = 13;
        } else if (code == 8) {
            JsonObject ap = need("applies", s(ref, "Id"), "申请");
            check(select == 2 || select == 3, "请选择是否同意");
            if (n(ap, "Status") == 0) {
                ap.addProperty("Status", select == 2 ? 1 : -1);
                if (select == 2) {
                    join(get("groups", s(ap, "Group")), s(ap, "User"));
                }
            }
            content = (select == 2 ? "同意了你的入群申请：" : "拒绝了你的入群申请：") + content;
            type = 15;
        } else if (code == 6 && s(ref, "Type").equals("gmsg")) {
            JsonObject gm = need("groupMsgs", s(ref, "Id"), "群消息");
            if (fi(r, "option", 0) == 2) {
                grade(get("groups", s(gm, "Group")), gm, select, s(r.u, "Name"));
            }
            gm.addProperty("Reply", content);
            type = 9;
        } else if (code == 2 && !s(ref, "Question").isEmpty()) {
            need("questions", s(ref, "Question"), "提问").add("Answer", o("User", me, "Content", content, "Files", files(r), "Time", now()));
            type = 5;
        }
        JsonObject out = notify(from, me, type, content, null, ref.has("Type") && s(ref, "Type").equals("res") ? ref : null);
        out.addProperty("Quote", s(m, "Id"));
        out.add("Files", files(r));
        if (m.has("Action")) {
            act.addProperty("Code", -1);
        }
        return null;
    }
}
