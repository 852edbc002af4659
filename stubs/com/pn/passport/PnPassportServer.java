/*
 * Stand-in for the PN account server (the sign-in service, not rebuilt here): a tiny local HTTP server on the
 * port of the setting pn_server_url (this machine). POST /signin signs a guest in by device guid (one uid per
 * guid) or an account by name and password; POST /bind binds an account name and password to the signed-in
 * guest. Both answer {"code":0,"jwt":...}: an HS256 JWT whose payload holds uid, age, idmd5, guest, identifier,
 * tapdbid, provider. Every request (also /init, /track/..., /report, /service) is logged.
 */
package com.pn.passport;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PnPassportServer {
    private static HttpServer server;
    private static final byte[] secret = new byte[32];
    private static final Map<String, String> guests = new HashMap<>();      // guid -> uid
    private static final Map<String, String[]> accounts = new HashMap<>();  // account -> {uid, password hash}
    private static final Map<String, String> bound = new HashMap<>();       // uid -> account
    private static int lastUid = 10000;

    static {
        new SecureRandom().nextBytes(secret);
    }

    /** Starts the server once; if the port is already served (an earlier start in this JVM), uses that one. */
    public static synchronized void start() {
        if (server != null) return;
        URI uri = URI.create(PnConfigParameterUtil.getConfig("server_url"));
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException e) {
            System.out.println("[pn-server] " + uri + " already served");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", PnPassportServer::handle);
        server.start();
        System.out.println("[pn-server] listening on " + uri);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        Map<String, String> logged = new HashMap<>(p);
        logged.remove("password");
        System.out.println("[pn-server] " + path + " " + logged);
        String answer;
        try {
            answer = path.equals("/signin") ? signIn(p) : path.equals("/bind") ? bind(p) : "{\"code\":0}";
        } catch (Exception e) {
            answer = "{\"code\":1,\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String signIn(Map<String, String> p) throws Exception {
        String account = p.get("account");
        if (account != null) {
            String[] a = accounts.get(account);
            if (a == null || !a[1].equals(hash(p.get("password")))) throw new Exception("wrong account or password");
            return token(a[0]);
        }
        String guid = p.get("guid");
        if (guid == null || guid.isEmpty()) throw new Exception("no guid");
        if (!guests.containsKey(guid)) guests.put(guid, String.valueOf(++lastUid));
        return token(guests.get(guid));
    }

    private static String bind(Map<String, String> p) throws Exception {
        String[] parts = p.getOrDefault("jwt", "").split("\\.");
        if (parts.length != 3 || !parts[2].equals(sign(parts[0] + "." + parts[1]))) throw new Exception("not signed in");
        String uid = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getString("uid");
        String account = p.getOrDefault("account", "");
        String password = p.getOrDefault("password", "");
        if (account.isEmpty() || password.isEmpty()) throw new Exception("account and password needed");
        if (accounts.containsKey(account)) throw new Exception("account already exists");
        if (bound.containsKey(uid)) throw new Exception("already bound");
        accounts.put(account, new String[]{uid, hash(password)});
        bound.put(uid, account);
        return token(uid);
    }

    private static String token(String uid) throws Exception {
        String account = bound.get(uid);
        JSONObject payload = new JSONObject()
                .put("uid", uid).put("age", 0).put("idmd5", "")
                .put("guest", account == null ? 1 : 0)
                .put("identifier", account == null ? uid : account)
                .put("tapdbid", uid)
                .put("provider", account == null ? "guest" : "pn")
                .put("iat", System.currentTimeMillis() / 1000);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("code", 0).put("jwt", unsigned + "." + sign(unsigned)).toString();
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hash(String password) throws Exception {
        return Arrays.toString(MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8)));
    }
}
