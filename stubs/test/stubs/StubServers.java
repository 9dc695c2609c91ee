// Stand-ins, on this machine, for the game's SDK server (https://sdk.example:8443/PayServer/...) and the
// WeChat API (https://api.weixin.qq.com/sns/...). stubs/hosts points both names at 127.0.0.1 and
// stubs/stub.jks is their certificate (the tests and the start set both). They answer from what
// they are sent and keep every request in `received` for the tests and the start to read.
package stubs;

import com.sdk.utils.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StubServers {
    /** Each request: "path", then its query and form parameters. */
    public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    /** While true the SDK server closes the connection without an answer, as an unreachable server. */
    public static volatile boolean refuse;
    private static final Map<String, String> openidByToken = new ConcurrentHashMap<>();
    private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        serve(ssl, 8443, "/PayServer/", StubServers::sdkServer);
        serve(ssl, 443, "/sns/", StubServers::weixinApi);
        started = true;
    }

    /** The first request to path, waited for up to 10 seconds. */
    public static Map<String, String> await(String path) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Map<String, String> r : received) {
                if (r.get("path").equals(path)) {
                    return r;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request to " + path + " in " + received);
    }

    private static void serve(SSLContext ssl, int port, String prefix, Function<Map<String, String>, Object[]> answer)
            throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(prefix, exchange -> {
            Map<String, String> params = new TreeMap<>();
            params.put("path", exchange.getRequestURI().getPath());
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            received.add(params);
            if (refuse && port == 8443) {
                exchange.close();
                return;
            }
            reply(exchange, answer.apply(params));
        });
        server.start();
    }

    /** Events by GET, and the signed form posts to sdk.do (mid 10801 and 10802). */
    private static Object[] sdkServer(Map<String, String> p) {
        String path = p.get("path");
        if (path.startsWith("/PayServer/media/")) {
            return ok("code", "0", "event", path.substring(17).replace(".do", ""),
                    "gameid", p.get("gameid"), "channelid", p.get("channelid"));
        }
        if (!path.equals("/PayServer/sdk.do")) {
            return new Object[] {404, "{}"};
        }
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("path");
        String sign = signed.remove("sign");
        signed.values().removeIf(v -> v.isEmpty() || v.equals("null"));
        StringBuilder text = new StringBuilder();
        signed.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        if (!md5(text + SignUtil.SIGN).equals(sign)) {
            return new Object[] {403, new JSONObject(Map.of("code", "-1", "msg", "sign error")).toString()};
        }
        if ("10801".equals(p.get("mid"))) {
            return ok("content", "bind phone for " + p.get("type"), "code", "100", "status", "0");
        }
        if ("10802".equals(p.get("mid"))) {
            return ok("code", "0", "isClose", "1", "accountid", p.get("accountid"));
        }
        return new Object[] {400, "{}"};
    }

    /** The token is made from the code, which serves once; the user info is served for that token and its openid. */
    private static Object[] weixinApi(Map<String, String> p) {
        if (p.get("path").equals("/sns/oauth2/access_token")) {
            String code = p.get("code");
            // Any non-null app id and secret are accepted and grant_type is not read, unlike the
            // WeChat API, which rejects an unknown app id or a wrong secret.
            if (code == null || p.get("appid") == null || p.get("secret") == null) {
                return ok("errcode", "41008", "errmsg", "missing code");
            }
            if (!usedCodes.add(code)) {
                return ok("errcode", "40163", "errmsg", "code been used");
            }
            // Tokens here are the md5 of app id, secret and code and never expire, while the
            // WeChat API issues tokens that lapse after expires_in seconds.
            String token = md5(p.get("appid") + p.get("secret") + code);
            String openid = openidFor(p.get("appid"), code);
            openidByToken.put(token, openid);
            return ok("access_token", token, "expires_in", "7200", "openid", openid, "scope", "snsapi_userinfo");
        }
        String openid = p.get("openid");
        if (openid == null || !openid.equals(openidByToken.get(p.get("access_token")))) {
            return ok("errcode", "40003", "errmsg", "invalid openid");
        }
        // Nickname and head image are made from the openid; the WeChat API returns the user's
        // actual profile, with further fields such as sex, city and privilege.
        return ok("openid", openid, "nickname", "player-" + openid.substring(1, 7),
                "headimgurl", "https://api.weixin.qq.com/head/" + openid);
    }

    /** The openid that the stand-in gives for a login with this app id and code. */
    public static String openidFor(String appid, String code) {
        return "o" + md5(appid + code).substring(0, 16);
    }

    private static Object[] ok(String... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            try {
                json.put(keyValues[i], keyValues[i + 1]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return new Object[] {200, json.toString()};
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, Object[] answer) throws IOException {
        byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) answer[0], body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
