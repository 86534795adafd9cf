/*
 * Stand-in for the game platform's server (hosts api-member/-guest/-task/-pay, sdk, resource and the test-mode
 * api-test, sdk-test, resource.test): a plain HTTP server on 127.0.0.1 for the tests and the launcher. Requests
 * arrive as <base>/<original host>/<original path>?<query> (ApiManager.setServerUrl); answers are computed from
 * what earlier requests stored, in memory for this run only; wg_sig is not checked. The CDN files are the data
 * files in cdn/, served for any gameCode ("{base}" in them becomes this server's URL).
 */
package com.obmevio.android.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer implements HttpHandler {

    private static final Gson GSON = new Gson();

    private String base;
    private int serial;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> lastRequests = new HashMap<>();
    // keys: "u:"+username, "t:"+source+":"+unique_id, "g:"+playerId, "id:"+uid, "a:"+accessToken, "r:"+refreshToken
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Map<String, Object>> payloads = new HashMap<>();
    private final Set<String> uploads = new HashSet<>();

    private static class Account {
        String uid, password, playerId;
        boolean frozen;
        int points, level, questions;
        final Map<String, Map<String, Object>> roles = new TreeMap<>();
        final Map<String, String> serverCodes = new LinkedHashMap<>();
        final Map<Integer, Integer> bought = new HashMap<>();
        final Map<Integer, Long> tasksDone = new HashMap<>();
        final Set<String> loginDays = new HashSet<>();
        final Set<Integer> polls = new LinkedHashSet<>();
        final List<Map<String, Object>> payments = new ArrayList<>();
    }

    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public String getUrl() {
        return base;
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The last request for this host/path as it arrived: its raw path, query and body. */
    public synchronized String getLastRequest(String hostAndPath) {
        return lastRequests.get(hostAndPath);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().split("/", 3);
        String host = seg.length > 1 ? seg[1] : "", path = seg.length > 2 ? seg[2] : "";
        requests.add(ex.getRequestMethod() + " " + host + "/" + path);
        byte[] body = ex.getRequestBody().readAllBytes();
        lastRequests.put(host + "/" + path, ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery() + " " + new String(body, UTF_8));
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if (type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8), p);

        if (host.startsWith("api-")) {
            Object answer;
            try {
                answer = api(path.replaceFirst("^v2/[^/]*/", ""), p, type, body);
            } catch (RuntimeException e) {
                answer = fail(1000, "參數錯誤 " + e);
            }
            send(ex, answer == null ? 404 : 200, "application/json", GSON.toJson(answer == null ? fail(404, path) : answer).getBytes(UTF_8));
        } else if (path.endsWith(".png")) {
            InputStream image = PlatformServer.class.getResourceAsStream("cdn/" + path.substring(path.lastIndexOf('/') + 1));
            send(ex, 200, "image/png", (image != null ? image : PlatformServer.class.getResourceAsStream("cdn/img.png")).readAllBytes());
        } else {
            int dot = path.lastIndexOf('.');
            String text = dot < 0 ? null : cdn(path.split("/")[0].replace("-test", "") + path.substring(dot));
            send(ex, text == null ? 404 : 200, (path.endsWith(".json") ? "application/json" : "text/plain") + "; charset=utf-8",
                    (text == null ? "Not Found" : text).getBytes(UTF_8));
        }
    }

    private Object api(String action, Map<String, String> p, String type, byte[] body) {
        long now = System.currentTimeMillis() / 1000;
        Account a;
        switch (action) {
            case "platform/register":
                if (empty(p.get("username")) || empty(p.get("password"))) return fail(1101, "帳號與密碼不可空白");
                if (accounts.containsKey("u:" + p.get("username"))) return fail(1102, "此帳號已被註冊");
                a = add("u:" + p.get("username"));
                a.password = p.get("password");
                return ok(map("platform_uid", a.uid, "username", p.get("username")));
            case "platform/login":
                a = accounts.get("u:" + p.get("username"));
                if (a == null) return fail(1103, "帳號不存在");
                if (!a.password.equals(p.get("password"))) return fail(1104, "密碼錯誤");
                return ok(tokens(a, p.get("username"), true));
            case "third-party/register": {
                if (empty(p.get("unique_id"))) return fail(1101, "缺少第三方帳號");
                String key = "t:" + p.get("source") + ":" + p.get("unique_id");
                boolean exist = accounts.containsKey(key);
                Map<String, Object> answer = tokens(exist ? accounts.get(key) : add(key), null, exist);
                answer.put("first_login", !exist);
                return ok(answer);
            }
            case "platform/refresh-token":
                a = accounts.get("r:" + p.get("refresh_token"));
                return a == null ? fail(1003, "請先登入") : ok(tokens(a, null, true));
            case "guest/register": {
                String player = GSON.fromJson(p.get("auth_data"), JsonObject.class).get("playerId").getAsString();
                a = accounts.get("g:" + player);
                if (a != null && a.frozen) return fail(1159, "此遊客帳號已綁定會員，請使用會員帳號登入");
                boolean first = a == null;
                if (first) {
                    a = add("g:" + player);
                    a.playerId = player;
                }
                return ok(map("guest_id", a.uid, "first_login", first));
            }
        }

        String guestId = p.get("guest_id");
        a = accounts.get(empty(guestId) ? "a:" + p.get("access_token") : "id:" + guestId);
        if (a == null) return fail(1003, "請先登入");
        switch (action) {
            case "guest/bind-account": {
                Account m = accounts.get("u:" + p.get("username"));
                if (m == null || !m.password.equals(p.get("password"))) return fail(1104, "帳號或密碼錯誤");
                if (a.playerId == null || a.frozen) return fail(1159, "此遊客帳號無法綁定");
                m.roles.putAll(a.roles);
                m.serverCodes.putAll(a.serverCodes);
                m.payments.addAll(a.payments);
                a.frozen = true;
                return ok(tokens(m, p.get("username"), true));
            }
            case "guest/freeze":
                if (a.playerId == null || !md5(a.playerId).equals(p.get("password"))) return fail(1104, "密碼錯誤");
                a.frozen = true;
                return ok(null);
            case "member/get-server-code":
            case "guest/get-server-code": {
                String group = p.get("server_group"), key = group + "|" + p.get("role_id"), code = a.serverCodes.get(key);
                if (code == null) {
                    int n = 0;
                    for (String k : a.serverCodes.keySet()) if (k.startsWith(group + "|")) n++;
                    a.serverCodes.put(key, code = n == 0 ? group : group + "-" + (n + 1));
                }
                return ok(map("server_code", code));
            }
            case "member/set-role":
            case "guest/set-role":
                a.roles.put(p.get("server_code"), map("role_id", p.get("role_id"), "role_name", p.get("role_name"), "game_uid", p.get("game_uid")));
                return ok(null);
            case "member/delete-role":
            case "guest/delete-role":
                return a.roles.remove(p.get("server_code")) == null ? fail(1201, "角色不存在") : ok(null);
            case "game/get-servers": {
                Map<String, String> groups = new TreeMap<>();
                Map<String, Map<String, String>> servers = new TreeMap<>();
                for (Map.Entry<String, Map<String, Object>> role : a.roles.entrySet()) {
                    String group = role.getKey();
                    for (Map.Entry<String, String> c : a.serverCodes.entrySet()) {
                        if (c.getValue().equals(role.getKey())) group = c.getKey().substring(0, c.getKey().indexOf('|'));
                    }
                    groups.put(group, "伺服器 " + group);
                    if (!servers.containsKey(group)) servers.put(group, new TreeMap<String, String>());
                    servers.get(group).put(role.getKey(), (String) role.getValue().get("role_name"));
                }
                return ok(map("groups", groups, "servers", servers));
            }
            case "member/check-in-device-id":
            case "guest/check-in-device-id":
            case "member/write-play-game-log":
            case "guest/write-play-game-log":
                return ok(null);
            case "service/get-categories":
                return ok(cdnJson("service.json"));
            case "service/create":
                if (a.questions > 0) return fail(1401, "您尚有未結案的問題");
                for (String path : p.get("paths").split(",")) {
                    if (!path.isEmpty() && !uploads.contains(path)) return fail(1402, "附件不存在 " + path);
                }
                a.questions++;
                return ok(map("id", ++serial, "unfreeze_time", now + 300));
            case "service/get-un-end-count":
                return ok(map("count", a.questions, "isOpen", a.questions == 0 ? 1 : 0));
            case "service/get-reply-notify":
                return ok(map("count", 0, "link", base + "/www.gameplatform.example/service/" + a.uid));
            case "member/upload": {
                String paths = "", urls = "";
                for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                    int head = part.indexOf("\r\n\r\n");
                    Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                    if (!m.find()) continue;
                    String path = p.get("target") + "/" + a.uid + "/" + (++serial) + "-" + m.group(1);
                    uploads.add(path);
                    paths += (paths.isEmpty() ? "" : ",") + path;
                    urls += (urls.isEmpty() ? "" : ",") + base + "/resource.gameplatform.example/" + path;
                }
                return paths.isEmpty() ? fail(1403, "沒有上傳的檔案") : ok(map("paths", paths, "urls", urls));
            }
            case "shop/valid-points": {
                List<Object> items = new ArrayList<>();
                for (JsonElement e : cdnJson("game-point-products.json").getAsJsonArray("products")) {
                    items.add(map("product_id", num(e, "id"), "count", count(a.bought, num(e, "id"))));
                }
                return ok(map("points", a.points, "level", a.level, "purchased_items", items));
            }
            case "shop/buy":
                for (JsonElement e : cdnJson("game-point-products.json").getAsJsonArray("products")) {
                    int id = num(e, "id");
                    if (!String.valueOf(id).equals(p.get("product_id"))) continue;
                    if (a.level < num(e, "min_level")) return fail(1502, "等級不足");
                    if (count(a.bought, id) >= num(e, "max")) return fail(1503, "已達兌換上限");
                    if (a.points < num(e, "points")) return fail(1504, "紅利點數不足");
                    a.points -= num(e, "points");
                    a.bought.put(id, count(a.bought, id) + 1);
                    return ok(map("points", a.points, "product", map("sn", String.format("WG%d-%06d", id, ++serial))));
                }
                return fail(1501, "商品不存在");
            case "task/add-value": {
                String taskType = p.get("type");
                if ("level_up".equals(taskType)) {
                    a.level = Math.max(a.level, Integer.parseInt(p.get("value")));
                } else if ("login_continue".equals(taskType)) {
                    a.loginDays.add(p.get("value"));
                } else {
                    return fail(1601, "未知的任務類型");
                }
                for (JsonElement e : tasks()) {
                    JsonObject task = e.getAsJsonObject();
                    boolean open = !task.get("is_time_limited").getAsBoolean()
                            || (now >= task.get("start_at").getAsLong() && now <= task.get("end_at").getAsLong());
                    int progress = "level_up".equals(taskType) ? a.level : a.loginDays.size();
                    if (open && !a.tasksDone.containsKey(num(e, "task_id")) && taskType.equals(task.get("type").getAsString())
                            && progress >= num(e, "target")) {
                        a.tasksDone.put(num(e, "task_id"), now);
                        a.points += num(e, "points");
                    }
                }
                return ok(null);
            }
            case "task/check-status": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : tasks()) {
                    Long done = a.tasksDone.get(num(e, "task_id"));
                    list.add(map("task_id", num(e, "task_id"), "completed", done != null, "completed_at", done == null ? 0 : done));
                }
                return ok(map("tasks", list));
            }
            case "poll/get-polled-ids":
                return ok(map("polled_ids", a.polls));
            case "poll/poll": {
                int pollId = Integer.parseInt(p.get("poll_id")), itemId = Integer.parseInt(p.get("poll_item_id"));
                for (Map.Entry<String, JsonElement> poll : cdnJson("upload.json").getAsJsonObject("data").entrySet()) {
                    if (num(poll.getValue(), "poll_id") != pollId) continue;
                    for (JsonElement item : poll.getValue().getAsJsonObject().getAsJsonArray("items")) {
                        if (num(item, "id") == itemId) {
                            a.polls.add(pollId);
                            return ok(map("polled_ids", a.polls));
                        }
                    }
                }
                return fail(1701, "問卷或選項不存在");
            }
            case "payment/google": {
                JsonObject purchase = GSON.fromJson(p.get("inapp_purchase_data"), JsonObject.class);
                String order = (purchase.has("orderId") ? purchase.get("orderId") : purchase.get("purchaseToken")).getAsString();
                return pay(a, order, purchase.get("productId").getAsString(), p.get("server_code"), p.get("role_name"), p.get("game_info"), now);
            }
            case "payment/one-store-payload": {
                String payload = UUID.randomUUID().toString().replace("-", "");
                payloads.put(payload, map("uid", a.uid, "product_id", p.get("inapp_product_id"), "server_code", p.get("server_code"),
                        "role_name", p.get("role_name")));
                return ok(map("payload", payload));
            }
            case "payment/one-store": {
                Map<String, Object> payload = payloads.get(p.get("payload"));
                if (payload == null || !a.uid.equals(payload.get("uid"))) return fail(1802, "payload 無效");
                return pay(a, p.get("purchase_id"), (String) payload.get("product_id"), (String) payload.get("server_code"),
                        (String) payload.get("role_name"), p.get("game_info"), now);
            }
            case "payment/get-list": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> payment : a.payments) {
                    if (empty(p.get("server_code")) || p.get("server_code").equals(payment.get("server_code"))) list.add(payment);
                }
                return ok(list);
            }
        }
        return null;
    }

    private Object pay(Account a, String orderPayId, String productId, String serverCode, String roleName, String gameInfo, long now) {
        if (empty(orderPayId) || empty(productId)) return fail(1801, "購買資料不完整");
        for (Map<String, Object> payment : a.payments) {
            if (orderPayId.equals(payment.get("order_pay_id"))) return ok(null);
        }
        a.payments.add(map("order_id", "WG" + (++serial), "order_pay_id", orderPayId, "exchange_status", 1, "exchange_finished_date", now,
                "twd_money", 0, "server_code", serverCode, "product_id", productId, "role_name", roleName, "game_info", gameInfo));
        return ok(null);
    }

    private Account add(String key) {
        Account a = new Account();
        a.uid = String.valueOf(100000 + (++serial));
        accounts.put(key, a);
        accounts.put("id:" + a.uid, a);
        return a;
    }

    private Map<String, Object> tokens(Account a, String username, boolean exist) {
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        accounts.put("a:" + access, a);
        accounts.put("r:" + refresh, a);
        return map("platform_uid", a.uid, "username", username, "accessToken", access, "refreshToken", refresh,
                "accessTokenExpired", 7200, "refreshTokenExpired", 2592000, "exist", exist);
    }

    private String cdn(String name) {
        try (InputStream in = PlatformServer.class.getResourceAsStream("cdn/" + name)) {
            return in == null ? null : new String(in.readAllBytes(), UTF_8).replace("{base}", base);
        } catch (IOException e) {
            return null;
        }
    }

    private JsonObject cdnJson(String name) {
        return GSON.fromJson(cdn(name), JsonObject.class);
    }

    private JsonArray tasks() {
        return cdnJson("game-tasks.json").getAsJsonArray("tasks");
    }

    private static int num(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsInt();
    }

    private static Map<String, Object> ok(Object data) {
        return map("status", 1, "message", "", "code", 0, "data", data);
    }

    private static Map<String, Object> fail(int code, String message) {
        return map("status", 0, "message", message, "code", code);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static int count(Map<Integer, Integer> map, int key) {
        return map.containsKey(key) ? map.get(key) : 0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (empty(query)) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key.startsWith("wg_") ? key.substring(3) : key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String md5(String s) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) hex.append(String.format("%02x", b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
