/*
 * Stands in for the Huawei and Oppo push servers on this machine, for the calls of this module and
 * of the HMS / Heytap SDK stand-ins:
 * - Huawei: OAuth client_credentials token (/oauth2/v3/token), topic list of a push token
 *   (/v1/{client id}/topic:list, Bearer token); device side of HMS: token, topic subscribe/unsubscribe.
 * - Oppo: auth token for app_key + sign = sha256(app_key + timestamp + master_secret) (/server/v1/auth);
 *   tag list/subscribe/unsubscribe of a registration id (auth_token header); device side of Heytap:
 *   register / unregister.
 * Tokens and tag sets live in memory. Start: see README ("Huawei and Oppo server stand-in").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

public class PushServer {
    static final long HW_TOKEN_SECONDS = 3600, OPPO_TOKEN_SECONDS = 24 * 3600;
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String hwClientId, hwClientSecret, oppoAppKey, oppoAppSecret, oppoMasterSecret;
    private final Map<String, Long> hwAccess = new HashMap<>(), oppoAccess = new HashMap<>(); // token -> expiry ms
    private final Map<String, Map<String, String>> hwTopics = new HashMap<>(); // push token -> topic -> addDate
    private final Map<String, Set<String>> oppoTags = new HashMap<>(); // registration id -> tags

    /** Port 0 takes a free port; see {@link #port()}. */
    public PushServer(int port, String hwClientId, String hwClientSecret,
                      String oppoAppKey, String oppoAppSecret, String oppoMasterSecret) throws IOException {
        this.hwClientId = hwClientId;
        this.hwClientSecret = hwClientSecret;
        this.oppoAppKey = oppoAppKey;
        this.oppoAppSecret = oppoAppSecret;
        this.oppoMasterSecret = oppoMasterSecret;
        // Bound to the loopback address, so unlike the vendors' push servers it answers only
        // callers on this machine.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public PushServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Ends every access token issued so far, as their expiry would. */
    public synchronized void expireTokens() {
        // Zeroing each expiry makes valid() refuse the token at once while it stays in its map, so
        // tokens end on demand rather than only after their 3600 or 86400 seconds.
        hwAccess.replaceAll((k, v) -> 0L);
        oppoAccess.replaceAll((k, v) -> 0L);
    }

    public synchronized Map<String, Set<String>> huaweiTopics() {
        Map<String, Set<String>> copy = new TreeMap<>();
        hwTopics.forEach((k, v) -> copy.put(k, new TreeSet<>(v.keySet())));
        return copy;
    }

    public synchronized Map<String, Set<String>> oppoTags() {
        Map<String, Set<String>> copy = new TreeMap<>();
        oppoTags.forEach((k, v) -> copy.put(k, new TreeSet<>(v)));
        return copy;
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String body = buf.toString("UTF-8");
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            Map<String, Object> json = GSON.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            if (json != null) json.forEach((k, v) -> p.put(k, String.valueOf(v)));
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        Object[] reply;
        synchronized (this) {
            reply = route(ex.getRequestURI().getPath(), ex, p);
        }
        byte[] out = GSON.toJson(reply[1]).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders((Integer) reply[0], out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** {HTTP status, JSON object built from key, value pairs} */
    private static Object[] reply(int status, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return new Object[]{status, m};
    }

    private static String issue(Map<String, Long> tokens, long seconds) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + seconds * 1000);
        return token;
    }

    private static boolean valid(Map<String, Long> tokens, String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private Object[] route(String path, HttpExchange ex, Map<String, String> p) {
        switch (path) {
            case "/tags": // what both vendors hold, for a look from outside
                return reply(200, "huawei", huaweiTopics(), "oppo", oppoTags());
            // ---- Huawei
            case "/oauth2/v3/token":
                if (!"client_credentials".equals(p.get("grant_type")) || !hwClientId.equals(p.get("client_id"))
                        || !hwClientSecret.equals(p.get("client_secret"))) {
                    return reply(400, "error", 1101, "error_description", "invalid client");
                }
                return reply(200, "access_token", issue(hwAccess, HW_TOKEN_SECONDS), "expires_in", HW_TOKEN_SECONDS,
                        "token_type", "Bearer");
            case "/hms/token": // device: HMS hands out a push token
                String pushToken = UUID.randomUUID().toString();
                hwTopics.put(pushToken, new TreeMap<>());
                return reply(200, "code", "80000000", "token", pushToken);
            case "/hms/subscribe":
            case "/hms/unsubscribe":
                Map<String, String> topics = hwTopics.get(p.get("token"));
                if (topics == null) return reply(200, "code", "80300007", "msg", "All the tokens are invalid");
                if (path.endsWith("/subscribe")) topics.putIfAbsent(p.get("topic"), String.valueOf(System.currentTimeMillis()));
                else topics.remove(p.get("topic"));
                return reply(200, "code", "80000000", "msg", "Success");
            // ---- Oppo
            case "/server/v1/auth":
                String sign = sha256(p.get("app_key") + p.get("timestamp") + oppoMasterSecret);
                if (!oppoAppKey.equals(p.get("app_key")) || !sign.equals(p.get("sign"))) {
                    return reply(200, "code", 10, "message", "Invalid app_key or sign");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("auth_token", issue(oppoAccess, OPPO_TOKEN_SECONDS));
                data.put("create_time", System.currentTimeMillis());
                return reply(200, "code", 0, "message", "Success", "data", data);
            case "/heytap/register": // device: Heytap registers the app, giving a registration id
                if (!oppoAppKey.equals(p.get("app_key")) || !oppoAppSecret.equals(p.get("app_secret"))) {
                    return reply(200, "code", 10, "message", "Invalid app_key or app_secret");
                }
                String regId = UUID.randomUUID().toString();
                oppoTags.put(regId, new TreeSet<>());
                return reply(200, "code", 0, "message", "Success", "data", regId);
            case "/heytap/unregister":
                oppoTags.remove(p.get("registration_id"));
                return reply(200, "code", 0, "message", "Success");
            case "/server/v1/tags/get_all":
            case "/server/v1/tags/subscribe":
            case "/server/v1/tags/unsubscribe":
                if (!valid(oppoAccess, ex.getRequestHeaders().getFirst("auth_token"))) {
                    return reply(200, "code", 11, "message", "Invalid AuthToken");
                }
                String id = p.get("registration_id");
                Set<String> tags = oppoTags.get(id);
                if (tags == null) return reply(200, "code", 14, "message", "Invalid registration_id");
                if (path.endsWith("get_all")) {
                    List<Map<String, String>> list = tags.stream()
                            .map(t -> java.util.Collections.singletonMap("tag", t)).collect(Collectors.toList());
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("registrationId", id);
                    bean.put("tags", list);
                    return reply(200, "code", 0, "message", "Success", "data", bean);
                }
                for (String t : p.getOrDefault("tags", "").split(";")) {
                    if (t.isEmpty()) continue;
                    if (path.endsWith("/subscribe")) tags.add(t);
                    else tags.remove(t);
                }
                return reply(200, "code", 0, "message", "Success", "data", String.join(";", tags));
        }
        String prefix = "/v1/" + hwClientId + "/";
        if (path.equals(prefix + "topic:list")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !valid(hwAccess, auth.replaceFirst("^Bearer ", ""))) {
                return reply(401, "code", "80200003", "msg", "OAuth token expired");
            }
            Map<String, String> topics = hwTopics.get(p.get("token"));
            if (topics == null) return reply(200, "code", "80300007", "msg", "All the tokens are invalid");
            List<Map<String, String>> list = topics.entrySet().stream().map(e -> {
                Map<String, String> t = new LinkedHashMap<>();
                t.put("name", e.getKey());
                t.put("addDate", e.getValue());
                return t;
            }).collect(Collectors.toList());
            return reply(200, "code", "80000000", "msg", "Success", "requestId", UUID.randomUUID().toString(),
                    "topics", list);
        }
        return reply(404, "code", 404, "msg", "no such call: " + path);
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arguments: key=value with port (default 8089), huawei.client_id, huawei.client_secret,
     *  oppo.app_key, oppo.app_secret, oppo.master_secret. */
    public static void main(String[] args) throws IOException {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            a.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String[] keys = {"huawei.client_id", "huawei.client_secret", "oppo.app_key", "oppo.app_secret", "oppo.master_secret"};
        for (String k : keys) {
            if (!a.containsKey(k)) throw new IllegalArgumentException("missing " + k + "=...; needs " + String.join(", ", keys));
        }
        PushServer s = new PushServer(Integer.parseInt(a.getOrDefault("port", "8089")), a.get(keys[0]), a.get(keys[1]),
                a.get(keys[2]), a.get(keys[3]), a.get(keys[4])).start();
        System.out.println("Huawei/Oppo push server stand-in on http://127.0.0.1:" + s.port() + "/");
    }
}
