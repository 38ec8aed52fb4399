// Stand-in for the app's REST backend (test scope): the HTTP side of the replacement server.
// It listens on loopback, dispatches the app's POSTs on $m, wraps every answer in the
// {code, success, msg, data} envelope, serves uploaded and seeded files and QR images, and
// offers the hooks the tests use (SMS codes, state, sessions, granting a purchase).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer extends GroupApi {

    public static final String PORT_PROPERTY = "stub.server.port";
    public static final String SEED_PROPERTY = "stub.server.seed";
    public static final int DEFAULT_PORT = 18080;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, H> handlers = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private HttpServer http;
    private String seedText;
    private String failMethod;
    private Fail fail;

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        System.out.println("stub server listening on " + s.baseUrl() + "/");
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one), with the seed from stub.server.seed or stubs/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.register(s.handlers, s.open);
        s.seedText = new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8);
        s.reset();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newFixedThreadPool(4));
        s.http.start();
        return s;
    }

    public static StubServer start() throws IOException {
        return start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
    }

    static File seedFile() {
        String p = System.getProperty(SEED_PROPERTY);
        if (p != null) {
            return new File(p);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -D" + SEED_PROPERTY);
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    // ---------------------------------------------------------------- test hooks

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Back to the seed: all posts, sessions, codes and uploads are dropped. */
    public synchronized void reset() {
        db = parse(seedText).getAsJsonObject();
        sessions.clear();
        sms.clear();
        blobs.clear();
        fail = null;
        for (Map.Entry<String, JsonElement> e : obj(db, "files").entrySet()) {
            String v = e.getValue().getAsString();
            blobs.put(e.getKey(), v.startsWith("base64:") ? Base64.getDecoder().decode(v.substring(7))
                    : v.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The live state (tables by name); read it or change it under synchronized (server). */
    public JsonObject state() {
        return db;
    }

    /** The last SMS code issued for a phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    public synchronized JsonObject userByPhone(String phone) {
        return byPhone(phone);
    }

    public synchronized boolean loggedIn(String userId) {
        return sessions.contains(userId);
    }

    /** Ends a session, so the next call with that userId gets code 101. */
    public synchronized void expire(String userId) {
        sessions.remove(userId);
    }

    /** The next call of the method ($m) is answered with this code and message, changing nothing. */
    public synchronized void failNext(String method, int code, String msg) {
        failMethod = method;
        fail = new Fail(code, msg);
    }

    /** Test-only purchase: records the resource as paid by the user. */
    public synchronized void grant(String userId, String resId) {
        insert("purchases", o("User", userId, "Res", resId, "Time", now()));
    }

    // ---------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = blobs.get(path.substring(7));
                }
                send(ex, data == null ? 404 : 200, mime(path), data == null ? new byte[0] : data);
            } else if (path.equals("/qr")) {
                send(ex, 200, "image/png", qr(query(ex.getRequestURI().getRawQuery()).get("t")));
            } else if ("POST".equals(ex.getRequestMethod()) && path.endsWith(".ashx")) {
                api(ex, path.contains("do-api"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, boolean openPath) throws IOException {
        Req r = new Req();
        r.m = query(ex.getRequestURI().getRawQuery()).getOrDefault("$m", "");
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else {
            r.f.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        JsonObject env = new JsonObject();
        synchronized (this) {
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            try {
                H h = handlers.get(r.m);
                check(h != null, "未知接口：" + r.m);
                if (fail != null && r.m.equals(failMethod)) {
                    Fail f = fail;
                    fail = null;
                    throw f;
                }
                if (!openPath || !open.contains(r.m)) {
                    String id = r.f.getOrDefault("userId", "null");
                    if ("null".equals(id) || id.isEmpty()) {
                        id = String.valueOf(ex.getRequestHeaders().getFirst("userId"));
                    }
                    r.u = user(id);
                    if (r.u == null || !sessions.contains(id)) {
                        throw new Fail(101, "登录已失效，请重新登录");
                    }
                }
                Object data = h.run(r);
                env.addProperty("code", 0);
                env.addProperty("success", true);
                env.addProperty("msg", r.msg);
                env.add("data", j(data));
            } catch (Fail e) {
                env.addProperty("code", e.code);
                env.addProperty("success", false);
                env.addProperty("msg", e.getMessage());
                env.add("data", null);
            } catch (Exception e) {
                e.printStackTrace();
                env.addProperty("code", 1);
                env.addProperty("success", false);
                env.addProperty("msg", "服务器错误：" + e);
                env.add("data", null);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (head < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                r.files.put(name, data);
                r.fileNames.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                r.f.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) {
                if (a[i + k] != b[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String kv : text.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                m.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String mime(String path) {
        switch (fileType(path)) {
            case 1: return "audio/" + path.substring(path.lastIndexOf('.') + 1);
            case 2: return "video/mp4";
            case 3: return path.endsWith(".png") ? "image/png" : "image/jpeg";
            case 4: return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    private static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, 256, 256,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
