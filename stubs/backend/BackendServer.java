/*
 * Stand-in for the app's backend (http://api.backend.example/yx/): a replacement server written
 * from the client's own calls. It keeps all state in memory and does the real work of every
 * endpoint the app calls.
 *
 * This file: HTTP plumbing (routing, query and multipart parsing, the {status, message, data}
 * envelope, the session cookie) and the static file paths FileUpload/ and FileUploadH/.
 * State and JSON views: Store. Endpoints: AccountApi, FeedApi, GroupApi, MessageApi.
 *
 * Start: BackendServer.ensureStarted() binds the address api.backend.example resolves to (127.0.0.1 through stubs/hosts) on the port in system property
 * backend.port (default 80); main() starts it and blocks. SMS codes are "sent" by printing
 * "SMS to <phone>: <code>" to System.out; lastSmsCode(phone) returns the last one for tests.
 * Set -Dbackend.log=true to print one line per JSON request.
 *
 * Seed data (built by Store.seed(), all passwords 123456):
 *   users   1 张三 13800000001 (北京, male)    2 李四 13800000002 (上海, female)
 *           3 王五 13800000003 (广州, male)
 *   groups  1 "北京闲置互助" owner 张三, members 张三, 李四
 *           2 "读书交换群"   owner 李四, members 李四, 王五
 *   posts   1 张三 gift  "九成新自行车" (2 photos, group 1); 王五 has asked for it (pending),
 *             李四 commented on it
 *           2 李四 want  "求一本《三体》" (1 photo, group 2)
 *           3 王五 gift  "闲置台灯" (1 photo, group 2)
 *           4 李四 gift  "儿童绘本十本" (1 photo, group 1): given to 张三 (ended), who reviewed 李四
 *   social  张三 follows 李四; 李四 has sent 张三 one chat message (unread)
 *   files   default_head.png, default_group.png and the post photos, all generated PNGs
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One handler per endpoint name (the path after /yx/). */
    interface Api {
        Reply call(Req q) throws Exception;
    }

    static final Store store = Store.seeded();
    private static final Map<String, Api> routes = new HashMap<>();
    private static final boolean LOG = Boolean.getBoolean("backend.log");
    private static HttpServer server;

    static {
        AccountApi.register(routes, store);
        FeedApi.register(routes, store);
        GroupApi.register(routes, store);
        MessageApi.register(routes, store);
    }

    private BackendServer() {
    }

    /**
     * Binds the address the app's host name resolves to (the hosts file names it), port
     * ${backend.port:80}, once per JVM; later calls return at once.
     */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        int port = Integer.getInteger("backend.port", 80);
        String host = "127.0.0.1";
        try {
            host = InetAddress.getByName("api.backend.example").getHostAddress();
        } catch (UnknownHostException e) {
            // not in the hosts file: this machine's loopback
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 0);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it, so an
            // in-JVM test server never keeps the JVM alive; main() blocks on its own.
            Thread starter = new Thread(s::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("backend: listening on " + host + ":" + port + " for " + Store.BASE);
        } catch (IOException e) {
            throw new UncheckedIOException("backend: cannot bind " + host + ":" + port, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("backend: interrupted while starting", e);
        }
    }

    /** The last SMS code "sent" to this phone, or null. For tests. */
    public static String lastSmsCode(String phone) {
        synchronized (store) {
            Store.SmsCode c = store.sms.get(phone);
            return c == null ? null : c.code;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String name = path.startsWith("/yx/") ? path.substring(4) : path.substring(1);
            if (name.startsWith("FileUpload/") || name.startsWith("FileUploadH/")) {
                serveFile(ex, decode(name.substring(name.indexOf('/') + 1)));
                return;
            }
            Req q = null;
            Reply reply;
            try {
                q = Req.parse(ex, name);
                Api api = routes.get(name);
                if (api == null) {
                    System.out.println("backend: unknown endpoint " + name);
                    reply = Reply.fail("未知接口: " + name);
                } else {
                    synchronized (store) {
                        reply = api.call(q);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.fail("服务器错误: " + e);
            }
            if (LOG && !"querycheck".equals(name)) {
                String query = ex.getRequestURI().getRawQuery();
                System.out.println("backend: " + ex.getRequestMethod() + " " + name
                        + (query == null ? "" : "?" + query) + " -> " + reply.status + " " + reply.message);
            }
            sendJson(ex, reply, q == null ? null : q.setCookie);
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, Reply r, String setCookie) throws IOException {
        JSONObject env = new JSONObject(true);
        env.put("status", r.status);
        env.put("message", r.message == null ? "" : r.message);
        Object data = r.data;
        if (r.status == 0 && (data == null || "".equals(data))) data = new JSONObject();
        env.put("data", data == null ? "" : data);
        byte[] body = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        Store.FileData f;
        synchronized (store) {
            f = store.files.get(name);
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (f == null) {
            byte[] b = ("no such file: " + name).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(404, head ? -1 : b.length);
            if (!head) ex.getResponseBody().write(b);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.type);
        ex.sendResponseHeaders(200, head ? -1 : f.data.length);
        if (!head) ex.getResponseBody().write(f.data);
    }

    // ------------------------------------------------------------------ reply

    /** One endpoint answer, written as the envelope {status, message, data}. */
    static final class Reply {
        final int status;
        final String message;
        final Object data;

        private Reply(int status, String message, Object data) {
            this.status = status;
            this.message = message == null ? "" : message;
            this.data = data;
        }

        static Reply ok(Object data) {
            return new Reply(0, "成功", data);
        }

        static Reply ok(String message, Object data) {
            return new Reply(0, message, data);
        }

        static Reply of(int status, String message, Object data) {
            return new Reply(status, message, data);
        }

        static Reply fail(String message) {
            return new Reply(1, message, "");
        }

        static Reply fail(int status, String message) {
            return new Reply(status, message, "");
        }

        /** {key: rows}; an empty list is status 1 with emptyMessage, or status 0 with [] when null. */
        static Reply rows(String key, List<?> rows, String emptyMessage) {
            if (rows.isEmpty() && emptyMessage != null) return fail(emptyMessage);
            JSONArray a = new JSONArray();
            a.addAll(rows);
            return ok(Store.obj(key, a));
        }
    }

    // ------------------------------------------------------------------ request

    /** An uploaded file part. */
    static final class Part {
        final String name, filename, contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A parsed request: query/form/multipart text parameters, file parts and the session. */
    static final class Req {
        final String endpoint;
        String rawQuery = "";
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        String token;      // JSESSIONID cookie sent by the client
        String setCookie;  // Set-Cookie to send back, if any

        private Req(String endpoint) {
            this.endpoint = endpoint;
        }

        static Req parse(HttpExchange ex, String endpoint) throws IOException {
            Req r = new Req(endpoint);
            String raw = ex.getRequestURI().getRawQuery();
            r.rawQuery = raw == null ? "" : raw;
            parseQuery(r.rawQuery, r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && ct != null) {
                String lc = ct.toLowerCase();
                if (lc.startsWith("multipart/form-data")) {
                    String boundary = headerParams(ct).get("boundary");
                    if (boundary != null) parseMultipart(body, boundary, r);
                } else if (lc.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.params);
                }
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("JSESSIONID")) r.token = kv[1].trim();
                    }
                }
            }
            return r;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** The trimmed value, or "" when absent. */
        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** An int parameter, or null when absent or not a number. */
        Integer id(String name) {
            try {
                return Integer.valueOf(s(name));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int i(String name, int def) {
            Integer v = id(name);
            return v == null ? def : v;
        }

        double d(String name, double def) {
            try {
                return Double.parseDouble(s(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user id of the session cookie, or null. */
        Integer me() {
            Store.Session s = token == null ? null : store.sessions.get(token);
            return s == null ? null : s.userId;
        }

        Store.Session session() {
            return token == null ? null : store.sessions.get(token);
        }

        /** Starts a new session (user may be null for a phone-only registration step). */
        Store.Session startSession(Integer userId, String phone) {
            String t = store.newToken();
            Store.Session s = new Store.Session();
            s.userId = userId;
            s.phone = phone;
            store.sessions.put(t, s);
            token = t;
            setCookie = "JSESSIONID=" + t + "; Path=/";
            return s;
        }

        void endSession() {
            if (token != null) store.sessions.remove(token);
            setCookie = "JSESSIONID=; Path=/; Max-Age=0";
        }
    }

    // ------------------------------------------------------------------ parsing helpers

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    /**
     * Lenient URL decoding: '+' is a space, valid %XX escapes are bytes, a stray '%' stays as is,
     * and raw characters are taken as they come; the bytes are then read as UTF-8.
     */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 0x80) {
                out.write(c);
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Parameters of a header value such as {@code form-data; name="a"; filename="b.jpg"}. */
    static Map<String, String> headerParams(String value) {
        Map<String, String> m = new HashMap<>();
        for (String tok : value.split(";")) {
            int eq = tok.indexOf('=');
            if (eq < 0) continue;
            String k = tok.substring(0, eq).trim().toLowerCase();
            String v = tok.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    /** multipart/form-data: parts with a filename (or a non-text type) are files, others text. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            else if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end - 1 >= start && body[end - 1] == '\n') end--;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int dataStart = hdrEnd + 4;
            if (hdrEnd < 0 || hdrEnd > end) {
                hdrEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                dataStart = hdrEnd + 2;
            }
            if (hdrEnd >= 0 && dataStart <= end) {
                addPart(r, new String(body, start, hdrEnd - start, StandardCharsets.UTF_8),
                        Arrays.copyOfRange(body, dataStart, end));
            }
            pos = next;
        }
    }

    private static void addPart(Req r, String headers, byte[] data) {
        String name = null, filename = null, type = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String h = line.substring(0, colon).trim().toLowerCase();
            String v = line.substring(colon + 1).trim();
            if (h.equals("content-disposition")) {
                Map<String, String> p = headerParams(v);
                name = p.get("name");
                filename = p.get("filename");
            } else if (h.equals("content-type")) {
                type = v;
            }
        }
        boolean textType = type == null || type.toLowerCase().startsWith("text/");
        if (filename != null || !textType) {
            if (data.length > 0) r.files.add(new Part(name, filename, type, data));
        } else if (name != null) {
            r.params.put(name, text(data, type == null ? null : headerParams(type).get("charset")));
        }
    }

    /** UTF-8 unless the part declares another real charset (US-ASCII/Latin-1 labels are read as UTF-8). */
    private static String text(byte[] data, String charset) {
        if (charset != null) {
            String cs = charset.trim().toLowerCase();
            if (!cs.equals("us-ascii") && !cs.equals("ascii") && !cs.equals("iso-8859-1") && !cs.startsWith("utf-8")
                    && Charset.isSupported(cs)) {
                return new String(data, Charset.forName(cs));
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
