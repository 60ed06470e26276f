/*
 * 应用服务器的替代品（测试用）。
 * Replacement of the app's server, which is not available: serves every endpoint the client
 * (cn.sysarel.mt.http.Api / SyncApi) calls.
 * Data is kept in memory while it runs; uploaded attachment files are kept in a temp dir.
 * No SMS gateway: SMS codes are printed to System.out and returned by smsCode(tel).
 *
 * Start: java cn.sysarel.mt.server.MtServer <port> [latestVersion downloadUrl]
 * The client reads its address from the system property "api.base", e.g. http://127.0.0.1:<port>.
 */
package cn.sysarel.mt.server;

import cn.sysarel.mt.server.Request.ApiError;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MtServer {

    /** 短信验证码有效期 */
    private static final long SMS_VALID_MILLIS = 10 * 60 * 1000;

    /** 不保存的上传参数：签名参数与上传设备的本地路径 */
    private static final List<String> NOT_KEPT = Arrays.asList("token", "timestamp", "signature", "filepath", "thumbFilepath");

    /** 病历、病程、附件中的数值字段（Integer / long），以 JSON 数字返回 */
    private static final List<String> ENTITY_NUMBERS = Arrays.asList("sex", "add_time", "last_time", "uid", "filesize", "duration");

    /** 用户资料中的数值字段 */
    private static final List<String> USER_NUMBERS = Arrays.asList("gender", "type");

    /** 用户资料字段（/uReg 与 /uProfile 的参数名） */
    private static final List<String> PROFILE = Arrays.asList("username", "gender", "company", "company_id", "job", "email", "type", "description");

    private final HttpServer http;
    private final File fileDir;
    private String latestVersion;
    private String downloadUrl;
    private final Random random = new Random();

    /** token -> 用户 id，0 表示未登录 */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, User> usersByTel = new HashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    /** 手机号 -> 验证码 */
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();

    private static class User {
        long id;
        String tel;
        String password;
        final Map<String, String> profile = new LinkedHashMap<>();
        /** 该用户的病历(d)、病程(c)、附件(r)，以客户端 id 为键 */
        final Map<String, Map<String, String>> records = new LinkedHashMap<>();
        final Map<String, Map<String, String>> courses = new LinkedHashMap<>();
        final Map<String, Map<String, String>> resources = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
        long lastTime;
    }

    private static class SmsCode {
        final String code;
        final long time = System.currentTimeMillis();

        SmsCode(String code) {
            this.code = code;
        }
    }

    private MtServer(int port, String latestVersion, String downloadUrl) throws IOException {
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
        fileDir = Files.createTempDirectory("mt-server-files").toFile();
        // Listens on the loopback address only, so unlike the app's real server it can be reached
        // just from this machine.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[MtServer] listening on http://127.0.0.1:" + getPort() + ", files in " + fileDir);
    }

    /** 在本进程中启动；port 为 0 时取一个空闲端口 */
    public static MtServer start(int port) throws IOException {
        return new MtServer(port, "0", "");
    }

    /** latestVersion / downloadUrl 为 /update 回答的最新版本号与下载地址 */
    public static MtServer start(int port, String latestVersion, String downloadUrl) throws IOException {
        return new MtServer(port, latestVersion, downloadUrl);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        if (args.length >= 3) {
            start(port, args[1], args[2]);
        } else {
            start(port);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        for (File file : fileDir.listFiles()) {
            file.delete();
        }
        fileDir.delete();
    }

    /** 最近发给该手机号的验证码（注册或找回密码），没有则为 null */
    public synchronized String smsCode(String tel) {
        SmsCode sms = smsCodes.get(tel);
        return sms == null ? null : sms.code;
    }

    /** 改变 /update 回答的最新版本号与下载地址 */
    public synchronized void setLatestVersion(String latestVersion, String downloadUrl) {
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
    }

    /** 收到的意见反馈，每条含 contact 与 content */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(fileDir, new File(path).getName()));
                return;
            }
            Request req = new Request(ex);
            System.out.println("[MtServer] " + ex.getRequestMethod() + " " + path + " " + req.params.keySet());
            JsonElement result = route(path, req);
            if (result == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("code", 1);
            body.addProperty("msg", "成功");
            body.add("result", result);
            send(ex, body);
        } catch (ApiError e) {
            JsonObject body = new JsonObject();
            body.addProperty("code", 0);
            body.addProperty("msg", e.getMessage());
            body.addProperty("error", e.error);
            send(ex, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** 按路径分发；未知路径返回 null */
    private JsonElement route(String path, Request req) throws IOException {
        switch (path) {
            case "/token":
                return object("token", newToken(0));
            case "/uRegSms":
                return sendSms(req.need("tel"), false);
            case "/uReg":
                return register(req);
            case "/uLogin":
                return login(req);
            case "/uFindPass/passSms":
                return sendSms(req.need("mobile"), true);
            case "/uFindPass":
                return findPassword(req);
            case "/user/setPassword":
                return setPassword(req);
            case "/user/info":
                return userJson(user(req), req.get("token"));
            case "/uProfile":
                return profile(req);
            case "/feedback":
                return feedback(req);
            case "/update":
                return object("update", newer(latestVersion, req.need("version")) ? 1 : 0, "version", latestVersion, "url", downloadUrl);
            case "/disease":
                return list(user(req), "d", null);
            case "/disease/upload":
                return upsert(user(req), "d", req.need("did"), req);
            case "/disease/get":
                return get(user(req), "d", req.need("did"));
            case "/disease/del":
                return delete(user(req), "d", req.need("did"), req.device);
            case "/diseaseCourse":
                return list(user(req), "c", req.need("did"));
            case "/diseaseCourse/upload":
                return upsert(user(req), "c", req.need("cid"), req);
            case "/diseaseCourse/get":
                return get(user(req), "c", req.need("cid"));
            case "/diseaseCourse/del":
                return delete(user(req), "c", req.need("cid"), req.device);
            case "/upload/resource":
                return uploadResource(req);
            case "/resource/get/":
                return get(user(req), "r", req.need("rid"));
            case "/event/get":
                return events(user(req), Long.parseLong(req.need("from_time")));
            default:
                return null;
        }
    }

    // ---------- 账号 ----------

    private String newToken(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /** 登录或注册后，把请求带来的 token（没有或未知时新发一个）绑定到该用户 */
    private String bindToken(Request req, User user) {
        String token = req.get("token");
        if (token == null || !tokens.containsKey(token)) {
            return newToken(user.id);
        }
        tokens.put(token, user.id);
        return token;
    }

    /** 需要登录的接口：token 须属于一个已登录的用户 */
    private User user(Request req) {
        Long uid = tokens.get(req.get("token"));
        if (uid == null || uid == 0) {
            throw new ApiError(1501, "未登录，请先登录");
        }
        return usersById.get(uid);
    }

    private User userByTel(String tel) {
        User user = usersByTel.get(tel);
        if (user == null) {
            throw new ApiError(1601, "该手机号尚未注册");
        }
        return user;
    }

    private JsonElement sendSms(String tel, boolean mustExist) {
        if (mustExist) {
            userByTel(tel);
        } else if (usersByTel.containsKey(tel)) {
            throw new ApiError(1503, "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, new SmsCode(code));
        System.out.println("[MtServer] 短信验证码 " + tel + ": " + code);
        return new JsonObject();
    }

    /** 验证码须是发给该手机号的、未过期的；用过即作废 */
    private void checkSmsCode(String tel, String code) {
        SmsCode sms = smsCodes.get(tel);
        if (sms == null || !sms.code.equals(code)) {
            throw new ApiError(1802, "验证码错误");
        }
        if (System.currentTimeMillis() - sms.time > SMS_VALID_MILLIS) {
            throw new ApiError(1803, "验证码已过期，请重新获取");
        }
        smsCodes.remove(tel);
    }

    private JsonElement register(Request req) {
        String tel = req.need("tel");
        String password = req.need("password");
        String vcode = req.need("vcode");
        if (usersByTel.containsKey(tel)) {
            throw new ApiError(1503, "该手机号已注册");
        }
        checkSmsCode(tel, vcode);
        User user = new User();
        user.id = usersById.size() + 1;
        user.tel = tel;
        user.password = password;
        updateProfile(user, req);
        usersByTel.put(tel, user);
        usersById.put(user.id, user);
        return object("uid", user.id, "token", bindToken(req, user));
    }

    private JsonElement login(Request req) {
        User user = userByTel(req.need("tel"));
        if (!user.password.equals(req.need("password"))) {
            throw new ApiError(1801, "密码错误");
        }
        return userJson(user, bindToken(req, user));
    }

    private JsonElement findPassword(Request req) {
        User user = userByTel(req.need("mobile"));
        String vcode = req.need("vcode");
        String password = req.need("password");
        checkSmsCode(user.tel, vcode);
        user.password = password;
        return new JsonObject();
    }

    private JsonElement setPassword(Request req) {
        User user = user(req);
        if (!user.password.equals(req.need("old_password"))) {
            throw new ApiError(1801, "原密码错误");
        }
        user.password = req.need("new_password");
        return new JsonObject();
    }

    private JsonElement profile(Request req) {
        updateProfile(user(req), req);
        return new JsonObject();
    }

    /** 只更新带来的、有意义的字段（客户端可能发来文字 "null"） */
    private static void updateProfile(User user, Request req) {
        for (String key : PROFILE) {
            String value = req.get(key);
            if (value != null && !value.equals("null")) {
                user.profile.put(key, value);
            }
        }
    }

    private static JsonObject userJson(User user, String token) {
        JsonObject json = toJson(user.profile, USER_NUMBERS);
        json.addProperty("id", user.id);
        json.addProperty("uid", user.id);
        json.addProperty("tel", user.tel);
        json.addProperty("token", token);
        return json;
    }

    private JsonElement feedback(Request req) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("contact", req.get("contact"));
        item.put("content", req.need("content"));
        feedback.add(item);
        return new JsonObject();
    }

    /** 按点分的数字比较版本号 */
    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    // ---------- 病历、病程、附件与同步事件 ----------

    private static Map<String, Map<String, String>> table(User user, String type) {
        return type.equals("d") ? user.records : type.equals("c") ? user.courses : user.resources;
    }

    /** 服务器时间（秒），对每个用户严格递增，使同一秒内的事件不会在 from_time 处丢失 */
    private static long nextTime(User user) {
        user.lastTime = Math.max(System.currentTimeMillis() / 1000, user.lastTime + 1);
        return user.lastTime;
    }

    private static void addEvent(User user, String type, String event, String id, String device, long time) {
        user.events.add(object("type", type, "event", event, "bind_id", id, "device", device, "add_time", time));
    }

    /** 按客户端 id 新增或替换；add_time / last_time 取服务器时间，与事件时间相同 */
    private static JsonElement upsert(User user, String type, String id, Request req) {
        Map<String, Map<String, String>> table = table(user, type);
        Map<String, String> old = table.get(id);
        Map<String, String> entity = new LinkedHashMap<>(req.params);
        entity.keySet().removeAll(NOT_KEPT);
        long time = nextTime(user);
        entity.put("add_time", old == null ? String.valueOf(time) : old.get("add_time"));
        entity.put("last_time", String.valueOf(time));
        table.put(id, entity);
        // 客户端对附件只处理 radd，没有 rupdate
        addEvent(user, type, old == null || type.equals("r") ? "add" : "update", id, req.device, time);
        return new JsonObject();
    }

    /** 删除并发出 del 事件；病历连带其病程与附件，病程连带其附件 */
    private static JsonElement delete(User user, String type, String id, String device) {
        table(user, type).remove(id);
        addEvent(user, type, "del", id, device, nextTime(user));
        String parentKey = type.equals("d") ? "did" : "cid";
        for (String childType : type.equals("d") ? new String[]{"c", "r"} : new String[]{"r"}) {
            Iterator<Map.Entry<String, Map<String, String>>> it = table(user, childType).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Map<String, String>> child = it.next();
                if (id.equals(child.getValue().get(parentKey))) {
                    it.remove();
                    addEvent(user, childType, "del", child.getKey(), device, nextTime(user));
                }
            }
        }
        return new JsonObject();
    }

    private JsonElement uploadResource(Request req) throws IOException {
        User user = user(req);
        String rid = req.need("rid");
        if (req.file == null) {
            throw new ApiError(1701, "文件上传失败");
        }
        // 文件名保留扩展名，URL 不带查询串
        String name = req.fileName == null ? "" : req.fileName;
        int dot = name.lastIndexOf('.');
        String fileName = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? name.substring(dot) : "");
        Files.write(new File(fileDir, fileName).toPath(), req.file);
        String url = "http://" + req.host + "/files/" + fileName;
        req.params.put("url", url);
        if ("image".equals(req.get("type"))) {
            req.params.put("thumb_file", url);
        }
        upsert(user, "r", rid, req);
        return object("rid", rid, "url", url);
    }

    private static JsonElement get(User user, String type, String id) {
        Map<String, String> entity = table(user, type).get(id);
        if (entity == null) {
            throw new ApiError(1601, "记录不存在");
        }
        return entityJson(type, entity);
    }

    /** 全部病历，或属于病历 did 的病程（数组） */
    private static JsonElement list(User user, String type, String did) {
        JsonArray array = new JsonArray();
        for (Map<String, String> entity : table(user, type).values()) {
            if (did == null || did.equals(entity.get("did"))) {
                array.add(entityJson(type, entity));
            }
        }
        return array;
    }

    private static JsonElement events(User user, long fromTime) {
        JsonArray array = new JsonArray();
        for (JsonObject event : user.events) {
            if (event.get("add_time").getAsLong() >= fromTime) {
                array.add(event);
            }
        }
        return array;
    }

    /** 客户端读取时必须存在的键：病历 diagnosis，病程 resource 与 date */
    private static JsonObject entityJson(String type, Map<String, String> entity) {
        JsonObject json = toJson(entity, ENTITY_NUMBERS);
        if (type.equals("d")) {
            putIfAbsent(json, "diagnosis");
        } else if (type.equals("c")) {
            putIfAbsent(json, "resource");
            putIfAbsent(json, "date");
        }
        return json;
    }

    private static void putIfAbsent(JsonObject json, String key) {
        if (!json.has(key)) {
            json.addProperty(key, "");
        }
    }

    /** 上传的参数都是文字；数值字段转回 JSON 数字，is_first 转回布尔 */
    private static JsonObject toJson(Map<String, String> values, List<String> numbers) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> e : values.entrySet()) {
            String key = e.getKey(), value = e.getValue();
            if (numbers.contains(key)) {
                try {
                    json.addProperty(key, new BigDecimal(value));
                } catch (NumberFormatException ignored) {
                    // 如 "null"：不返回
                }
            } else if (key.equals("is_first")) {
                json.addProperty(key, Boolean.parseBoolean(value));
            } else {
                json.addProperty(key, value);
            }
        }
        return json;
    }

    /** object("k1", v1, "k2", v2, ...) */
    private static JsonObject object(Object... keyValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Number) {
                json.addProperty((String) keyValues[i], (Number) value);
            } else {
                json.addProperty((String) keyValues[i], (String) value);
            }
        }
        return json;
    }

    private static void send(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
