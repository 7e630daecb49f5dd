package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's account server, the game server and the quest server: one HTTPS server
 * on this machine (127.0.0.1:443, the SDK's host names point here through the run's hosts file)
 * that keeps accounts, guest accounts, sessions, mailed codes, orders, roles and quest events in
 * memory. Replies are {"code": 0 or an error code, "message", "success", "data"}.
 */
public final class StandInServer {
    public static final String PRODUCT_CODE = "YOUR_PRODUCT_CODE";
    private static StandInServer instance;

    /** An account: an email account, or a device's guest account until an email is bound to it. */
    public static final class Account {
        public final String uid;
        public String email;
        public String password;
        public String deviceId;
        public String boundGuest;
        public Long coins;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    public final List<JSONObject> orders = new ArrayList<>();
    public final List<JSONObject> roles = new ArrayList<>();
    public final List<JSONObject> questEvents = new ArrayList<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    private boolean guestsRefused;
    private volatile boolean questsDown;
    /** How many quest requests found the quest server down. */
    public volatile int questsRefused;

    private StandInServer() {
    }

    /** Starts the server once for this JVM. */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            StandInServer server = new StandInServer();
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/tls/server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server::handle);
            https.start();
            instance = server;
        }
        return instance;
    }

    private void handle(HttpExchange exchange) {
        if (questsDown && exchange.getRequestURI().getPath().startsWith("/quest/")) {
            questsRefused++;
            try {
                exchange.sendResponseHeaders(503, -1);
            } catch (Exception ignored) {
                // the client went away
            }
            exchange.close();
            return;
        }
        JSONObject reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), text.isEmpty() ? new JSONObject() : new JSONObject(text));
            }
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private JSONObject answer(String path, JSONObject in) throws Exception {
        if (path.startsWith("/account/v1/public/user-center/")) return userCenter(path.split("/"));
        Account user = accountOf(in.optString("token"));
        String email = in.optString("email");
        Account owner = byEmail(email);
        switch (path) {
            case "/v1/system/getAgreement":
                return ok(new JSONObject().put("agreement", "https://sdkapi.gamesdk.example/agreement").put("privacy", "https://sdkapi.gamesdk.example/privacy"));
            case "/v1/auth/guestLogin":
                return guestLogin(in.optString("deviceId"));
            case "/v1/auth/logout":
                sessions.remove(in.optString("token"));
                return guestLogin(in.optString("deviceId"));
            case "/v1/auth/endSession":
                sessions.remove(in.optString("token"));
                return ok(null);
            case "/v1/auth/login":
                owner = byEmail(in.optString("account"));
                if (owner == null || !owner.password.equals(in.optString("password")))
                    return error(40001, "Wrong account or password");
                return session(owner);
            case "/v1/auth/tokenLogin":
                return user == null ? error(40002, "Login expired, please log in again") : session(user);
            case "/v1/user/sendEmailCode":
                if (in.optInt("type") == 1 && owner != null) return error(40008, "Account already registered");
                if (in.optInt("type") == 4 && owner == null) return error(40009, "Account not registered");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email + "/" + in.optInt("type"), code);
                System.out.println("StandInServer mailed code " + code + " to " + email + " (type " + in.optInt("type") + ")");
                return ok(null);
            case "/v1/user/checkBind":
            case "/v1/user/ckMaster":
                return ok(new JSONObject().put("bindval", owner == null ? 1 : owner.boundGuest == null ? 2 : 3));
            case "/v1/auth/register":
                if (owner != null) return error(40008, "Account already registered");
                if (!takeCode(email, 1, in)) return error(40010, "Verification code error");
                Account created = newAccount();
                created.email = email;
                created.password = in.getString("password");
                return session(created);
            case "/v1/auth/bindEmail":
                if (user == null || user.email != null) return error(40040, "Only a guest can bind an email");
                if (owner != null) return error(40045, "Account already registered");
                if (!takeCode(email, 2, in)) return error(40010, "Verification code error");
                user.email = email;
                user.password = in.getString("password");
                user.deviceId = null;
                return session(user);
            case "/v1/auth/bindMaster":
                if (user == null || user.email != null) return error(40040, "Only a guest can bind an email");
                if (owner == null || !owner.password.equals(in.optString("password")))
                    return error(40001, "Wrong account or password");
                if (owner.boundGuest != null) return error(40046, "Account already bound");
                owner.boundGuest = user.uid;
                owner.deviceId = user.deviceId;
                user.deviceId = null;
                return session(owner);
            case "/v1/user/resetPassword":
            case "/v1/user/findPassByEmail":
                if (owner == null) return error(40009, "Account not registered");
                if (!takeCode(email, 4, in)) return error(40010, "Verification code error");
                owner.password = in.getString("newPassword");
                return session(owner);
            case "/v1/user/changePassword":
                if (user == null) return error(40002, "Login expired, please log in again");
                if (!user.password.equals(in.optString("oldPassword"))) return error(40003, "Old password is wrong");
                user.password = in.getString("newPassword");
                return ok(null);
            case "/v1/user/info":
                return user == null ? error(40002, "Login expired, please log in again") : session(user);
            case "/v1/game/order":
                if (user == null) return error(40002, "Login expired, please log in again");
                orders.add(in.put("uid", user.uid).put("paid", false));
                return ok(null);
            case "/v1/game/orderPaid":
                for (JSONObject order : orders) {
                    if (order.getJSONObject("order").getString("orderId").equals(in.optString("orderId"))) {
                        order.put("paid", true);
                        return ok(null);
                    }
                }
                return error(40404, "No such order");
            case "/v1/game/role":
                if (user == null) return error(40002, "Login expired, please log in again");
                roles.add(in.getJSONObject("role").put("uid", user.uid));
                return ok(null);
            case "/quest/v1/public/quest/event":
                JSONObject event = in.getJSONObject("eventData");
                String sign = md5("eventCode=" + event.getString("name") + "&ts=" + in.getLong("ts")
                        + "&uid=" + in.getJSONObject("userData").getInt("uid") + "&" + PRODUCT_CODE);
                if (!sign.equals(in.optString("sign"))) return error(40100, "Bad sign");
                questEvents.add(in);
                return ok(null);
            default:
                return error(404, "Unknown path " + path);
        }
    }

    private JSONObject userCenter(String[] part) throws Exception {
        // /account/v1/public/user-center/{userId}/{ts}/{token}/{sign}
        String uid = part[5], ts = part[6], token = part[7];
        Account user = accountOf(token);
        if (!md5("userId=" + uid + "&ts=" + ts + "&" + token).equals(part[8]) || user == null || !user.uid.equals(uid))
            return error(40100, "Bad sign or token");
        String base = "https://api-gtw.gamesdk.example/page/";
        JSONObject data = new JSONObject()
                .put("user", new JSONObject().put("id", user.uid).put("nickname", "Player" + user.uid)
                        .put("email", user.email).put("friendCount", 0).putOpt("totalCoin", user.coins)
                        .put("configuration", new JSONObject().put("image", base + "avatar.png")))
                .put("profileURL", base + "profile").put("friendURL", base + "friends")
                .put("coinURL", base + "coins").put("deleteURL", base + "delete")
                .put("buttons", new JSONArray().put(new JSONObject().put("name", "Support").put("url", base + "support")
                        .put("icon", base + "support.png").put("showRedNotification", true)))
                .put("banners", new JSONArray().put(new JSONObject().put("image", base + "banner.png").put("url", base + "event")));
        return ok(data.toString());
    }

    private JSONObject guestLogin(String deviceId) throws JSONException {
        if (guestsRefused || deviceId.isEmpty()) return error(40020, "Guest login refused");
        for (Account account : accounts.values()) {
            if (deviceId.equals(account.deviceId) && account.email == null) return session(account);
        }
        Account guest = newAccount();
        guest.deviceId = deviceId;
        return session(guest);
    }

    private Account newAccount() {
        Account account = new Account(String.valueOf(nextUid++));
        accounts.put(account.uid, account);
        return account;
    }

    private JSONObject session(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.uid);
        return ok(new JSONObject().put("uid", account.uid).put("token", token).put("guest", account.email == null)
                .put("openType", account.email == null ? "guest" : "email").put("account", account.email == null ? "" : account.email));
    }

    private boolean takeCode(String email, int type, JSONObject in) {
        String code = codes.get(email + "/" + type);
        if (code == null || !code.equals(in.optString("code"))) return false;
        codes.remove(email + "/" + type);
        return true;
    }

    private Account accountOf(String token) {
        String uid = sessions.get(token);
        return uid == null ? null : accounts.get(uid);
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email.equals(account.email)) return account;
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "ok").put("success", true).put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("success", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ── what a person reading mail, or a test, does ────────────────────────

    /** The last code mailed to the email for that purpose (1 register, 2 bind, 4 reset). */
    public synchronized String mailedCode(String email, int type) {
        return codes.get(email + "/" + type);
    }

    /** Registers an email account with this password digest. */
    public synchronized Account addAccount(String email, String passwordMd5) {
        Account account = newAccount();
        account.email = email;
        account.password = passwordMd5;
        return account;
    }

    public synchronized Account account(String email) {
        return byEmail(email);
    }

    /** Takes the quest server down (it answers 503) or brings it back. */
    public void questsDown(boolean down) {
        questsDown = down;
    }

    /** Makes the server refuse guest sign-ins, as it would for a blocked device. */
    public synchronized void refuseGuests(boolean refuse) {
        guestsRefused = refuse;
    }
}
