// Stand-in for the login server that qm.RestClassApi calls (the real one can't be had): keeps the
// accounts it is given, makes random SMS/voice codes per phone and prints them, logs users in.
package standin.login;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Answers {"state":..,"stateInfo":..,"resInfo":..}: state 0 success, -4 when the account is logged
 * in on another device (single sign-on), 1 any other refusal.
 * Run: java -cp target/classes standin.login.LoginServer [--port 8077] [--accounts FILE] [--public-key BASE64] [phone:password[:device] ...]
 */
public class LoginServer {
    private static class Account {
        int id;
        String password;
        String device;
    }

    /**
     * Accounts and codes live only in this process's memory, so any account given or created here
     * is gone when it stops; a real login server keeps its accounts.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private HttpServer server;
    private PublicKey publicKey;

    /** The app's public key (Base64 X.509) for the identity check: the stored account and password, encrypted with it the app's way, must match what arrives. */
    public void setPublicKey(String base64) throws GeneralSecurityException {
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "phone password [device it is logged in on]", separated by spaces or colons. */
    public synchronized void addAccount(String line) {
        String[] p = line.trim().split("[:\\s]+");
        Account a = new Account();
        a.id = nextId++;
        a.password = p[1];
        a.device = p.length > 2 ? p[2] : null;
        accounts.put(p[0], a);
    }

    public void start(int port) throws IOException {
        // Bound to the loopback address, so unlike a real login server it answers only callers on
        // this machine.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to the phone, as the console shows it. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(ex.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String json;
        synchronized (this) {
            json = answer(ex.getRequestURI().getPath(), form);
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, Map<String, String> f) {
        String phone = f.get("phone");
        String device = f.get("deviceId");
        Account a;
        switch (path) {
            case "/login/sendCode":
                if (phone == null || !phone.matches("1\\d{10}")) return reply(1, "手机号格式不正确", "null");
                newCode(phone, "2".equals(f.get("sendType")) ? "voice" : "SMS");
                return reply(0, "success", "null");
            case "/login/codeLogin":
                if (!codeMatches(phone, f.get("code"))) return reply(1, "验证码错误", "null");
                a = accounts.get(phone);
                if (a == null) {
                    a = new Account();
                    a.id = nextId++;
                    accounts.put(phone, a);
                }
                if (a.device != null && !a.device.equals(device)) return signedInElsewhere(a, phone);
                codes.remove(phone);
                a.device = device;
                // this call gives the mobile in Base64
                return reply(0, "success", user(a, Base64.getEncoder().encodeToString(phone.getBytes(StandardCharsets.UTF_8))));
            case "/login/pwdLogin":
                String account = f.get("account");
                a = accounts.get(account);
                if (a == null || a.password == null || !a.password.equals(f.get("password"))) return reply(1, "账号或密码错误", "null");
                if (a.device != null && !a.device.equals(device)) return signedInElsewhere(a, account);
                a.device = device;
                return reply(0, "success", user(a, account));
            case "/login/deviceLogin":
                a = accounts.get(phone);
                if (a == null || !codeMatches(phone, f.get("code"))) return reply(1, "验证码错误", "null");
                codes.remove(phone);
                a.device = device;
                return reply(0, "success", user(a, phone));
            case "/login/resetPwd":
                a = accounts.get(phone);
                if (a == null) return reply(1, "该手机号未注册", "null");
                if (!codeMatches(phone, f.get("code"))) return reply(1, "验证码错误", "null");
                codes.remove(phone);
                a.password = f.get("password");
                return reply(0, "success", "null");
            case "/login/verify":
                if (publicKey == null) return reply(1, "no public key given to the server", "null");
                for (Map.Entry<String, Account> e : accounts.entrySet()) {
                    a = e.getValue();
                    if (encrypt(e.getKey()).equals(f.get("account")) && a.password != null && encrypt(a.password).equals(f.get("password"))) {
                        return reply(0, "success", user(a, e.getKey()));
                    }
                }
                return reply(1, "密码错误", "null");
            default:
                return reply(1, "unknown call " + path, "null");
        }
    }

    private void newCode(String phone, String kind) {
        String code = String.format("%06d", random.nextInt(1000000));
        // Codes carry no expiry: a code stays valid until a successful code login, device login or
        // password reset removes it, or a newer code for the same phone replaces it.
        codes.put(phone, code);
        System.out.println("[login stand-in] " + kind + " code for " + phone + ": " + code);
    }

    /** -4: the device verify screen opens with the SMS code already sent, so one is made here. */
    private String signedInElsewhere(Account a, String phone) {
        newCode(phone, "device verify SMS");
        return reply(-4, "账号已在其他设备登录", user(a, phone));
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private static String user(Account a, String mobile) {
        return "{\"id\":" + a.id + ",\"mobile\":\"" + mobile + "\"}";
    }

    private static String reply(int state, String info, String resInfo) {
        return "{\"state\":" + state + ",\"stateInfo\":\"" + info + "\",\"resInfo\":" + resInfo + "}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        LoginServer s = new LoginServer();
        int port = 8077;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--public-key")) {
                s.setPublicKey(args[++i]);
            } else if (args[i].equals("--accounts")) {
                for (String line : Files.readAllLines(Paths.get(args[++i]), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) s.addAccount(line);
                }
            } else {
                s.addAccount(args[i]);
            }
        }
        s.start(port);
        System.out.println("[login stand-in] " + s.accounts.size() + " accounts, listening on " + s.url());
    }
}
