// Stand-in for the app's backend ("upgradeapi") and the ID-card cloud ("idcardapi"): a small local
// server for runs and tests on this machine, not the real service. All state lives in the instance.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String APK = "application/vnd.android.package-archive";
    /** Marks a method and path that no endpoint serves. */
    private static final JsonObject NOT_FOUND = new JsonObject();

    /** A refused request: HTTP 200 with code, message and maybe one field error. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        final String field;
        final String fieldMessage;

        Refused(String code, String message) {
            this(code, message, null, null);
        }

        Refused(String code, String message, String field, String fieldMessage) {
            super(message);
            this.code = code;
            this.field = field;
            this.fieldMessage = fieldMessage;
        }
    }

    static final class Member {
        String phone, passwordHash, name, identifyCode, birthday, companyName;
        int companyId;
    }

    static final class Req {
        String method, path, contentType, bearer;
        Map<String, String> query = new HashMap<>();
        byte[] body;

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v.trim();
        }

        JsonObject json() throws Refused {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            try {
                JsonElement e = parse(new StringReader(text));
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (JsonParseException ignored) {
                // falls through to the refusal
            }
            throw new Refused("400", "请求格式有误");
        }
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final JsonArray cities = load("citys.json");
    private final JsonArray divisions = load("divisions.json");
    private final JsonArray companies = load("companies.json");
    private final JsonArray blacklist = load("blacklist.json");

    // State, guarded by this.
    private final Map<String, Member> members = new HashMap<>();          // phone -> member
    private final Map<String, String> tokens = new HashMap<>();           // bearer token -> phone
    private final Map<String, String> smsCodes = new HashMap<>();         // phone -> last code
    private final Map<String, String> smsTokens = new HashMap<>();        // sms token -> phone
    private final Map<String, byte[]> files = new HashMap<>();            // name under /files/ -> bytes
    private final Map<String, List<JsonObject>> expresses = new HashMap<>(); // phone -> records
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, JsonObject> cards = new HashMap<>();        // cardId -> card
    private int nextFileId = 1;
    private int updateBuild = 25;
    private String updateVersion = "2.4.0";
    private String updateChangeLog = "";
    private String updateDate = "2016-03-01";
    private boolean updateHasApk;

    public StubServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8731;
        StubServer s = new StubServer(port);
        s.start();
        System.out.println("stub server listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** Binds 127.0.0.1 (port 0 picks a free one) and reads the stub.update.* system properties. */
    public synchronized void start() {
        String build = System.getProperty("stub.update.build");
        if (build != null && !build.trim().isEmpty()) {
            String apk = System.getProperty("stub.update.apk");
            try {
                byte[] bytes = apk == null || apk.isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(apk));
                announceUpdate(Integer.parseInt(build.trim()), System.getProperty("stub.update.version", build.trim()),
                        System.getProperty("stub.update.changelog", "修复已知问题"), bytes);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read stub.update.apk " + apk, e);
            }
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/upgradeapi/", ex -> handle(ex, true));
        server.createContext("/idcardapi/", ex -> handle(ex, false));
        server.createContext("/files/", this::serveFile);
        server.createContext("/", ex -> send(ex, 404, "text/plain; charset=utf-8", bytes("404 Not Found")));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** The last SMS code made for the phone (stands for the phone's inbox), or null. */
    public synchronized String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    /** Tells the server of a newer build; its APK is then served at /files/update.apk. */
    public synchronized void announceUpdate(int buildNum, String version, String changeLog, byte[] apk) {
        updateBuild = buildNum;
        updateVersion = version;
        updateChangeLog = changeLog == null ? "" : changeLog;
        updateDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        files.put("update.apk", apk == null ? new byte[0] : apk.clone());
        updateHasApk = true;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex, boolean upgrade) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String prefix = upgrade ? "/upgradeapi/" : "/idcardapi/";
            r.path = ex.getRequestURI().getPath().substring(prefix.length());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    r.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            r.body = readAll(ex.getRequestBody()); // read before taking the lock: slow clients block no one
            JsonElement out;
            synchronized (this) {
                out = upgrade ? upgrade(r) : idcard(r);
            }
            if (out == NOT_FOUND) {
                send(ex, 404, "text/plain; charset=utf-8", bytes("404 Not Found"));
            } else if (upgrade) {
                send(ex, 200, JSON, bytes(GSON.toJson(obj("code", null, "message", null, "data", out))));
            } else {
                send(ex, 200, JSON, bytes(GSON.toJson(out)));
            }
        } catch (Refused no) {
            JsonObject env = obj("code", no.code, "message", no.getMessage());
            if (no.field != null) {
                JsonArray errors = new JsonArray();
                errors.add(obj("field", no.field, "message", no.fieldMessage));
                env.add("errors", errors);
            }
            send(ex, 200, JSON, bytes(GSON.toJson(env)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes("500 " + e));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null || !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
            send(ex, 404, "text/plain; charset=utf-8", bytes("404 Not Found"));
        } else {
            send(ex, 200, name.endsWith(".apk") ? APK : name.endsWith(".png") ? "image/png"
                    : "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static JsonArray load(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) {
            throw new IllegalStateException("missing resource /stubserver/" + name);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return parse(reader).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lenient parsing (allows the data files' comment lines), with the API of the app's Gson 2.4. */
    @SuppressWarnings("deprecation")
    static JsonElement parse(Reader reader) {
        return new JsonParser().parse(reader);
    }

    /** A JSON object of key, value pairs; values are JsonElements, Strings, Numbers, Booleans or null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** A member's string field; "" when missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    // ---- upgradeapi ----

    private JsonElement upgrade(Req r) throws Refused {
        String key = r.method + " " + r.path;
        switch (key) {
            case "POST users/login": return login(r.json());
            case "POST smss": return sms(r);
            case "POST users/bind": return bind(r.json());
            case "POST users/resetpasswd": return resetPassword(r.json());
            case "POST users/password": return changePassword(member(r), r.json());
            case "GET users/profile": return profile(member(r));
            case "POST users/profile": return saveProfile(member(r), r.json());
            case "POST users/unbind": member(r); r.json(); tokens.remove(r.bearer); return JsonNull.INSTANCE;
            case "POST uploads": return upload(member(r), r);
            case "POST expresses": return collect(member(r), r.json());
            case "POST reports": return report(member(r), r.json());
            case "GET blacklists/search": return blacklist(member(r), r);
            case "GET citys": return list(r, cities, c -> matches(r.q("q"), c, "cityName", "citySpell"), "cityCode",
                    "cityName", "citySpell");
            case "GET divisions": return list(r, divisions, d -> matches(r.q("q"), d, "divisionName", "divisionCode"),
                    "divisionCode", "divisionName");
            case "GET branches": return list(r, companies, c -> (r.q("dcode").isEmpty()
                    || r.q("dcode").equals(str(c, "divisionCode"))) && matches(r.q("q"), c, "companyName"),
                    "companyId", "companyName");
            default: break;
        }
        if (key.startsWith("POST apps/update/") && r.path.length() > "apps/update/".length()) {
            r.json();
            return updateInfo();
        }
        if (key.startsWith("GET expresses/check/") && r.path.length() > "expresses/check/".length()) {
            member(r);
            String number = r.path.substring("expresses/check/".length()).trim();
            boolean found = false;
            for (List<JsonObject> records : expresses.values()) {
                for (JsonObject rec : records) {
                    found |= number.equals(str(rec, "expressNumber"));
                }
            }
            return obj("hasExpress", found);
        }
        if (key.startsWith("GET expresses/stat/") && r.path.length() > "expresses/stat/".length()) {
            Member me = member(r);
            List<JsonObject> mine = expresses.get(me.phone);
            return obj("statNum", mine == null ? 0 : mine.size());
        }
        return NOT_FOUND;
    }

    private Member member(Req r) throws Refused {
        String phone = r.bearer == null ? null : tokens.get(r.bearer);
        Member m = phone == null ? null : members.get(phone);
        if (m == null) {
            throw new Refused("401", "请重新登录");
        }
        return m;
    }

    private JsonObject profile(Member m) {
        return obj("name", m.name, "identifyCode", m.identifyCode, "phoneNumber", m.phone,
                "companyId", m.companyId, "companyName", m.companyName);
    }

    private JsonObject session(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m.phone);
        return obj("jwsToken", token, "profile", profile(m));
    }

    private JsonElement login(JsonObject b) throws Refused {
        Member m = members.get(str(b, "phoneNumber"));
        if (m == null || str(b, "passwordHash").isEmpty() || !m.passwordHash.equals(str(b, "passwordHash"))) {
            throw new Refused("400", "手机号或密码错误");
        }
        return session(m);
    }

    private JsonElement sms(Req r) throws Refused {
        String phone = r.q("p");
        if (phone.isEmpty()) {
            throw new Refused("400", "请输入手机号", "p", "手机号为空");
        }
        if (!r.query.containsKey("v")) {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            // The code is printed to standard output instead of being sent to the phone by SMS;
            // callers read it back through smsCodeFor.
            System.out.println("SMS to " + phone + ": " + code);
            return JsonNull.INSTANCE;
        }
        if (r.q("v").isEmpty() || !r.q("v").equals(smsCodes.get(phone))) {
            throw new Refused("400", "验证码错误", "v", "验证码错误");
        }
        String token = UUID.randomUUID().toString();
        smsTokens.put(token, phone);
        return obj("token", token);
    }

    /** Checks the SMS token is bound to the phone; spent by the caller on success. */
    private void verified(JsonObject b) throws Refused {
        String phone = str(b, "phoneNumber");
        if (phone.isEmpty() || !phone.equals(smsTokens.get(str(b, "token")))) {
            throw new Refused("400", "手机号未验证", "phoneNumber", "请先验证手机号");
        }
    }

    /** Puts the member in the company whose id the body names; refused when there is none. */
    private void joinCompany(Member m, JsonObject b) throws Refused {
        for (JsonElement e : companies) {
            JsonObject company = e.getAsJsonObject();
            if (str(company, "companyId").equals(str(b, "companyId"))) {
                m.companyId = Integer.parseInt(str(company, "companyId"));
                m.companyName = str(company, "companyName");
                return;
            }
        }
        throw new Refused("400", "所属公司不存在", "companyId", "请选择所属公司");
    }

    private JsonElement bind(JsonObject b) throws Refused {
        verified(b);
        String phone = str(b, "phoneNumber");
        if (members.containsKey(phone)) {
            throw new Refused("409", "该手机号已注册", "phoneNumber", "该手机号已注册");
        }
        if (str(b, "name").isEmpty() || str(b, "passwordHash").isEmpty()) {
            throw new Refused("400", "请填写姓名和密码", str(b, "name").isEmpty() ? "name" : "passwordHash", "不能为空");
        }
        Member m = new Member();
        joinCompany(m, b);
        m.phone = phone;
        m.passwordHash = str(b, "passwordHash");
        m.name = str(b, "name");
        m.identifyCode = str(b, "identifyCode");
        m.birthday = str(b, "birthday");
        members.put(phone, m);
        smsTokens.remove(str(b, "token"));
        return session(m);
    }

    private JsonElement resetPassword(JsonObject b) throws Refused {
        verified(b);
        Member m = members.get(str(b, "phoneNumber"));
        if (m == null) {
            throw new Refused("400", "该手机号未注册", "phoneNumber", "该手机号未注册");
        }
        if (str(b, "passwordHash").isEmpty()) {
            throw new Refused("400", "请输入新密码", "passwordHash", "密码为空");
        }
        m.passwordHash = str(b, "passwordHash");
        smsTokens.remove(str(b, "token"));
        return JsonNull.INSTANCE;
    }

    private JsonElement changePassword(Member m, JsonObject b) throws Refused {
        if (!m.passwordHash.equals(str(b, "oldPasswordHash"))) {
            throw new Refused("400", "密码输入有误", "oldPasswordHash", "原密码不正确");
        }
        if (str(b, "newPasswordHash").isEmpty()) {
            throw new Refused("400", "请输入新密码", "newPasswordHash", "新密码为空");
        }
        m.passwordHash = str(b, "newPasswordHash");
        return JsonNull.INSTANCE;
    }

    private JsonElement saveProfile(Member m, JsonObject b) throws Refused {
        joinCompany(m, b);
        return JsonNull.INSTANCE;
    }

    private JsonElement updateInfo() {
        return obj("version", updateVersion, "buildNum", updateBuild, "changeLog", updateChangeLog,
                "releaseDate", updateDate, "uri", updateHasApk ? "http://127.0.0.1:" + port() + "/files/update.apk" : null);
    }

    private JsonElement upload(Member m, Req r) throws Refused {
        String boundary = Multipart.boundary(r.contentType);
        byte[] photo = boundary == null ? null : Multipart.part(r.body, boundary, "photo");
        if (photo == null || photo.length == 0) {
            throw new Refused("400", "上传文件为空", "photo", "缺少照片");
        }
        String name = (nextFileId++) + ".png";
        files.put(name, photo);
        JsonArray data = new JsonArray();
        data.add(obj("uri", "http://127.0.0.1:" + port() + "/files/" + name));
        return data;
    }

    private JsonElement collect(Member m, JsonObject b) throws Refused {
        if (str(b, "expressNumber").isEmpty()) {
            throw new Refused("400", "请输入快递单号", "expressNumber", "快递单号为空");
        }
        b.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        List<JsonObject> mine = expresses.get(m.phone);
        if (mine == null) {
            expresses.put(m.phone, mine = new ArrayList<>());
        }
        mine.add(b);
        return JsonNull.INSTANCE;
    }

    private JsonElement report(Member m, JsonObject b) throws Refused {
        if (str(b, "reason").isEmpty()) {
            throw new Refused("400", "请填写举报原因", "reason", "举报原因为空");
        }
        b.addProperty("reporter", m.phone);
        reports.add(b);
        return JsonNull.INSTANCE;
    }

    private JsonElement blacklist(Member m, Req r) throws Refused {
        String name = r.q("name"), code = r.q("identifyCode");
        if (name.isEmpty() && code.isEmpty()) {
            throw new Refused("400", "请输入姓名或身份证号");
        }
        int count = 0;
        for (JsonElement e : blacklist) {
            JsonObject o = e.getAsJsonObject();
            if ((name.isEmpty() || name.equals(str(o, "name")))
                    && (code.isEmpty() || code.equalsIgnoreCase(str(o, "identifyCode")))) {
                count++;
            }
        }
        return obj("count", count);
    }

    private static boolean matches(String q, JsonObject o, String... keys) {
        if (q.isEmpty()) {
            return true;
        }
        for (String k : keys) {
            if (str(o, k).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** The entries passing the filter, cut to page (from 1) of per_page, with only the given fields. */
    private static JsonArray list(Req r, JsonArray all, Predicate<JsonObject> filter, String... fields) {
        int page = 1, perPage = Integer.MAX_VALUE;
        try {
            page = r.q("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.q("page")));
            perPage = r.q("per_page").isEmpty() ? perPage : Math.max(1, Integer.parseInt(r.q("per_page")));
        } catch (NumberFormatException ignored) {
            // a bad number means no paging
        }
        JsonArray out = new JsonArray();
        long skip = (long) (page - 1) * perPage;
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (filter.test(o) && skip-- <= 0 && out.size() < perPage) {
                JsonObject item = new JsonObject();
                for (String f : fields) {
                    item.addProperty(f, str(o, f));
                }
                out.add(item);
            }
        }
        return out;
    }

    // ---- idcardapi ----

    private JsonElement idcard(Req r) throws Refused {
        if (r.method.equals("POST") && r.path.equals("cards")) {
            JsonObject card = r.json();
            String cardId = str(card, "cardId");
            if (cardId.isEmpty()) {
                throw new Refused("400", "cardId为空");
            }
            JsonObject stored = new JsonObject();
            for (Map.Entry<String, JsonElement> e : card.entrySet()) {
                stored.add(e.getKey(), e.getValue());
            }
            stored.addProperty("collectDate", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()));
            cards.put(cardId, stored);
            return obj("saved", true);
        }
        if (r.method.equals("POST") && r.path.startsWith("cards/") && r.path.endsWith("/query")) {
            r.json();
            String cardId = r.path.substring("cards/".length(), r.path.length() - "/query".length()).trim();
            JsonObject card = cards.get(cardId);
            return card == null ? JsonNull.INSTANCE : card;
        }
        return NOT_FOUND;
    }
}
