/*
 * Stand-in for the SDK's account server (a game's server, not rebuilt): a small HTTP server on
 * 127.0.0.1, on a port chosen at start, answering each endpoint the SDK posts to from the data
 * posted. It issues and checks SMS codes (the "sent" codes wait in an outbox), checks signs, keeps
 * accounts (password, real name, age from the ID number's birth date), tokens and play-time reports
 * in memory. Answers: {"code":"1","msg":..,"data":{..}} or {"code":"0","msg":..}.
 */
package accountserver;

import com.dalverex.Jp.utils.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each POST to /sdk/<endpoint> is read as a URL-encoded form and answered as JSON with status 200,
 * even when the request is refused. Answers are built under the same lock as sms() and
 * playReports(), so one request at a time reads and changes the account, token and outbox maps. A
 * login creates the account the first time it sees it, keyed by kind and identifier, with uids
 * counting up from 10001, and returns a fresh random token. setPassword, realName, gameTime and
 * tokenLogin find the account only through that token. A phone code is removed once it has been
 * used, and passwordLogin works only for phone accounts that have set a password.
 */
public class AccountServer {
    private static class Account {
        final String uid;
        String password;
        boolean real;
        int age;
        boolean loggedIn;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private final HttpServer server;
    private final String signKey;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final List<String> playReports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public AccountServer(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to a number, or null. */
    public synchronized String sms(String mobile) {
        return outbox.get(mobile);
    }

    /** The uid of each play-time report, in order. */
    public synchronized List<String> playReports() {
        return new ArrayList<>(playReports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        byte[] answer;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath().substring("/sdk/".length()), form)
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> form) throws JSONException {
        String mobile = form.getOrDefault("mobile", "");
        Account account = tokens.get(form.getOrDefault("token", ""));
        switch (endpoint) {
            case "sendCode":
                if (!signed(mobile, form)) {
                    return refuse("签名错误");
                }
                if (!mobile.matches("1\\d{10}")) {
                    return refuse("手机号格式不正确");
                }
                outbox.put(mobile, String.format("%06d", random.nextInt(1_000_000)));
                return reply(null);
            case "phoneLogin":
                if (!signed(mobile, form)) {
                    return refuse("签名错误");
                }
                if (outbox.get(mobile) == null || !outbox.get(mobile).equals(form.get("code"))) {
                    return refuse("验证码错误");
                }
                outbox.remove(mobile);
                return login(account("phone:" + mobile));
            case "roleLogin":
                String role = form.getOrDefault("roleName", "");
                return role.isEmpty() || !signed(role, form) ? refuse("角色验证失败") : login(account("role:" + role));
            case "tapLogin":
                String openId = form.getOrDefault("openId", "");
                return openId.isEmpty() ? refuse("缺少 openId") : login(account("tap:" + openId));
            case "passwordLogin":
                account = accounts.get("phone:" + form.get("account"));
                if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                    return refuse("账号或密码错误");
                }
                return login(account);
            case "tokenLogin":
                return account == null ? refuse("登录已失效，请重新登录") : reply(data(account, form.get("token")));
            case "setPassword":
                if (account == null || form.getOrDefault("password", "").isEmpty()) {
                    return refuse("设置密码失败");
                }
                account.password = form.get("password");
                return reply(null);
            case "realName":
                int age = age(form.getOrDefault("idCard", ""));
                if (account == null || age < 0 || form.getOrDefault("name", "").isEmpty()) {
                    return refuse("身份证号无效");
                }
                account.real = true;
                account.age = age;
                return reply(null);
            case "gameTime":
                if (account == null) {
                    return refuse("登录已失效");
                }
                playReports.add(account.uid);
                return reply(null);
            default:
                return refuse("unknown endpoint " + endpoint);
        }
    }

    private boolean signed(String value, Map<String, String> form) {
        return MD5Utils.createSign(value, signKey).equals(form.get("sign"));
    }

    private Account account(String key) {
        return accounts.computeIfAbsent(key, k -> new Account(String.valueOf(10001 + accounts.size())));
    }

    private JSONObject login(Account account) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = MD5Utils.createSign(new String(bytes, StandardCharsets.ISO_8859_1), account.uid);
        tokens.put(token, account);
        JSONObject data = data(account, token);
        account.loggedIn = true;
        return reply(data);
    }

    private JSONObject data(Account account, String token) throws JSONException {
        return new JSONObject().put("uid", account.uid).put("sign", MD5Utils.createSign(account.uid, signKey))
                .put("token", token).put("isReal", account.real).put("age", account.age)
                .put("isPassword", account.password != null).put("isLoginUser", account.loggedIn ? "1" : "0");
    }

    /** Age in whole years from an 18-character ID number's birth date (characters 7 to 14), or -1. */
    private static int age(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JSONObject reply(JSONObject data) throws JSONException {
        return new JSONObject().put("code", "1").put("msg", "ok").put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("code", "0").put("msg", msg);
    }
}
