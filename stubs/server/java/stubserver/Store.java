// Stand-in for the app's REST backend (test scope): the in-memory store and the JSON helpers
// every handler layer of the replacement server shares.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class Store {

    public static final String ALL = "00000000-0000-0000-0000-000000000000";

    /** One request: its method, form fields (first value wins), file parts and caller. */
    public static class Req {
        public String m;
        public final Map<String, String> f = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public JsonObject u;
        public String msg;
    }

    /** An ordinary failure (code 1) or a session failure (101). */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public Fail(String msg) {
            this(1, msg);
        }
    }

    public interface H {
        Object run(Req r) throws Exception;
    }

    protected JsonObject db = new JsonObject();
    protected final Set<String> sessions = new HashSet<>();
    protected final Map<String, byte[]> blobs = new HashMap<>();
    protected final Map<String, String> sms = new HashMap<>();
    protected String base = "";

    protected abstract void register(Map<String, H> h, Set<String> open);

    // ---------------------------------------------------------------- tables

    public JsonArray t(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public List<JsonObject> rows(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : t(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows(name)) {
            if (p.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    public JsonObject first(String name, Predicate<JsonObject> p) {
        for (JsonObject o : rows(name)) {
            if (p.test(o)) {
                return o;
            }
        }
        return null;
    }

    public JsonObject get(String name, String id) {
        return id == null ? null : first(name, o -> id.equals(s(o, "Id")));
    }

    public JsonObject need(String name, String id, String what) {
        JsonObject o = get(name, id);
        check(o != null, what + "不存在");
        return o;
    }

    public static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(msg);
        }
    }

    public static String me(Req r) {
        return s(r.u, "Id");
    }

    /** Rows of a table that belong to a user (field User). */
    public List<JsonObject> own(String name, String userId, Predicate<JsonObject> p) {
        return where(name, x -> s(x, "User").equals(userId) && p.test(x));
    }

    public static <T> List<JsonObject> map(List<T> l, java.util.function.Function<T, JsonObject> fn) {
        List<JsonObject> out = new ArrayList<>();
        for (T x : l) {
            JsonObject y = fn.apply(x);
            if (y != null) {
                out.add(y);
            }
        }
        return out;
    }

    public JsonObject insert(String name, JsonObject row) {
        if (!row.has("Id")) {
            row.addProperty("Id", UUID.randomUUID().toString());
        }
        t(name).add(row);
        return row;
    }

    public void remove(String name, Predicate<JsonObject> p) {
        JsonArray a = t(name);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                a.remove(i);
            }
        }
    }

    // ---------------------------------------------------------------- json

    public static JsonElement j(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(j(x));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], j(kv[i + 1]));
            }
        }
        return o;
    }

    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int n(JsonObject o, String k) {
        return (int) d(o, k);
    }

    public static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean b(JsonObject o, String k) {
        return "true".equalsIgnoreCase(s(o, k)) || "1".equals(s(o, k));
    }

    public static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    public static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) {
            o.add(k, new JsonObject());
        }
        return o.getAsJsonObject(k);
    }

    public static List<String> strs(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsString());
        }
        return l;
    }

    public static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    public static boolean has(JsonArray a, String v) {
        return a.contains(new JsonPrimitive(v));
    }

    /** Adds or removes a value in a set-like array; true when the array changed. */
    public static boolean toggle(JsonArray a, String v, boolean on) {
        JsonPrimitive p = new JsonPrimitive(v);
        if (on == a.contains(p)) {
            return false;
        }
        if (on) {
            a.add(p);
        } else {
            a.remove(p);
        }
        return true;
    }

    public static JsonElement parse(String text) {
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    // ---------------------------------------------------------------- request fields

    public static String f(Req r, String k) {
        String v = r.f.get(k);
        return v == null ? "" : v;
    }

    public static int fi(Req r, String k, int def) {
        try {
            return (int) Double.parseDouble(f(r, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean fb(Req r, String k) {
        return "true".equalsIgnoreCase(f(r, k)) || "1".equals(f(r, k));
    }

    /** Pages a list by the app's pageIndex (0-based page number) and pageSize. */
    public static <T> List<T> page(Req r, List<T> l) {
        int size = fi(r, "pageSize", 15);
        size = size <= 0 ? 15 : size;
        int from = Math.max(0, fi(r, "pageIndex", 0)) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    public static <T> List<T> sortDesc(List<T> l, java.util.function.Function<T, String> key) {
        l.sort(Comparator.comparing(key).reversed());
        return l;
    }

    public static boolean match(String key, String... texts) {
        if (key == null || key.isEmpty()) {
            return true;
        }
        for (String t : texts) {
            if (t != null && t.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** Upload Ids from a ServiceFileUrls / ServiceImageUrls / ImgUrlN map. */
    public static JsonArray fileIds(Req r, String... prefixes) {
        JsonArray a = new JsonArray();
        for (String p : prefixes) {
            for (int i = 1; i < 20; i++) {
                String v = f(r, p.replace("#", String.valueOf(i)));
                if (!v.isEmpty()) {
                    a.add(v);
                }
            }
        }
        return a;
    }

    public static JsonArray files(Req r) {
        return fileIds(r, "imgFile#Id", "voice#Id", "imgUrl#", "ImgUrl#");
    }

    // ---------------------------------------------------------------- time

    public static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern).format(d);
    }

    public static String now() {
        return fmt("yyyy-MM-dd HH:mm:ss", new Date());
    }

    public static String today() {
        return fmt("yyyy-MM-dd", new Date());
    }

    public static Date date(String text) {
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat sf = new SimpleDateFormat(p);
                sf.setLenient(false);
                return sf.parse(text.trim());
            } catch (Exception e) {
                // next pattern
            }
        }
        return null;
    }

    public static String minute(String time) {
        return time.length() >= 16 ? time.substring(0, 16) : time;
    }

    public static String score(double v) {
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format("%.1f", v);
    }

    public static String duration(int seconds) {
        return seconds >= 60 ? (seconds / 60) + "分" + (seconds % 60) + "秒" : seconds + "秒";
    }

    // ---------------------------------------------------------------- shared builders

    public String url(String path) {
        return path == null || path.isEmpty() || !path.startsWith("/") ? path : base + path;
    }

    /** The server-drawn QR image of a payload (§4 formats). */
    public String qrUrl(String payload) {
        try {
            return base + "/qr?t=" + java.net.URLEncoder.encode(payload, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonObject user(String id) {
        return get("users", id);
    }

    public String name(String userId) {
        JsonObject u = user(userId);
        return u == null ? "" : s(u, "Name");
    }

    public JsonObject grade(JsonObject u) {
        int score = n(u, "Score");
        return o("MoonCount", score / 10 % 4, "StarCount", score / 40 % 4, "SunCount", score / 160 % 4, "CrownCount", score / 640);
    }

    /** The UserInfo / RemarkUserInfo shape shown beside posts. */
    public JsonObject poster(String userId) {
        JsonObject u = user(userId);
        return o("UserId", userId, "HeadUrl", url(s(u, "HeadUrl")), "UserName", s(u, "Name"),
                "GradeIconCount", u == null ? null : grade(u));
    }

    public static int fileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp3": case "amr": case "aac": case "m4a": case "wav": return 1;
            case "mp4": case "3gp": case "avi": return 2;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": return 3;
            case "pdf": return 4;
            case "ppt": case "pptx": return 5;
            case "doc": case "docx": return 6;
            case "xls": case "xlsx": return 7;
            case "rar": return 8;
            case "zip": return 9;
            default: return 99;
        }
    }

    /** Fills ImgFileList and VoiceList of a post from the upload Ids it references. */
    public JsonObject attach(JsonObject out, JsonArray ids, String viewer) {
        JsonArray imgs = new JsonArray();
        JsonArray voices = new JsonArray();
        for (String id : strs(ids)) {
            JsonObject up = get("uploads", id);
            if (up == null) {
                continue;
            }
            String u = url(s(up, "Url"));
            if (n(up, "FileType") == 1) {
                voices.add(o("Id", id, "Url", u, "TimeLen", Math.max(1, n(up, "Size") / 2000), "IsReaded", has(arr(up, "ReadBy"), viewer)));
            } else {
                imgs.add(o("Name", s(up, "Name"), "FileType", n(up, "FileType"), "Url", u, "SourceUrl", u));
            }
        }
        out.add("ImgFileList", imgs);
        out.add("VoiceList", voices);
        return out;
    }

    /** Puts a message in a user's inbox; action null for plain notices. */
    public JsonObject notify(String to, String from, int msgType, String content, JsonObject action, JsonObject ref) {
        return insert("messages", o("To", to, "From", from, "MsgType", msgType, "Content", content,
                "SendTime", now(), "Action", action, "Ref", ref, "Files", new JsonArray()));
    }

    public static JsonObject action(int code, String name, int checkType, int option, String title) {
        return o("Code", code, "Name", name, "GroupInfo", o("CheckType", checkType, "Option", option, "Title", title));
    }

    /** Adds points for a daily task when today's limit of that task is not reached; returns the points. */
    public int points(JsonObject u, String code) {
        JsonObject task = get("tasks", code);
        if (task == null || done(u, code) >= n(task, "Max")) {
            return 0;
        }
        int score = n(task, "Score");
        insert("points", o("User", s(u, "Id"), "Task", code, "Day", today(), "Score", score, "Time", now()));
        u.addProperty("Score", n(u, "Score") + score);
        return score;
    }

    public int done(JsonObject u, String code) {
        return own("points", s(u, "Id"), p -> s(p, "Task").equals(code) && s(p, "Day").equals(today())).size();
    }
}
