// Stand-in for the remote cloud platform and user center that the helpers call over HTTP: one small
// server on 127.0.0.1 (the JDK's com.sun.net.httpserver). It issues random tokens and auth codes,
// remembers them, and answers JSON in the shapes that the helpers read.
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.license.NextCloud;
import kd.bos.sysint.servicehelper.HashHmacCrypto;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.utils.URLEncodedUtils;

public class CloudServer implements HttpHandler {

    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    /** Access tokens that this server issued, product and user-center ones alike. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** The form fields of each product token request that came as a form, by the token issued. */
    public final Map<String, Map<String, String>> forms = new ConcurrentHashMap<>();

    /** Auth codes that this server issued. */
    public final Set<String> authCodes = ConcurrentHashMap.newKeySet();

    private HttpServer server;

    /**
     * Starts on 127.0.0.1 at the port given (0 for a free one) and points the settings nextcloud.url,
     * cloud.api.url and cloud.token.address at itself; they are read when NextCloud and
     * ProductServiceImpl load, so call this before.
     */
    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        cloud.server.createContext("/", cloud);
        cloud.server.start();
        String base = "http://127.0.0.1:" + cloud.server.getAddress().getPort() + "/";
        System.setProperty("nextcloud.url", base);
        System.setProperty("cloud.api.url", base);
        System.setProperty("cloud.token.address", base + "linkceo/auth/product/token");
        return cloud;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // the raw target: a path that starts with "//" would otherwise be read as a host
        String path = exchange.getRequestURI().toString().split("\\?")[0];
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, Object> answer;
        if (path.endsWith("/linkceo/auth/product/token")) {
            answer = productToken(exchange, path, query);
        } else if (path.endsWith("/clouderp/access_token")) {
            answer = userCenterToken(query);
        } else if (path.endsWith("/auth/user/auth_code")) {
            answer = authCode(parse(read(exchange)));
        } else {
            answer = refuse("no such api: " + path, "接口不存在：" + path);
        }
        byte[] json = JSON.toJSONString(answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private Map<String, Object> productToken(HttpExchange exchange, String path, Map<String, String> query) {
        Headers headers = exchange.getRequestHeaders();
        if (!String.valueOf(headers.getFirst("X-Api-ClientID")).equals(NextCloud.CLIENT_ID)) {
            return refuse("unknown client id", "客户端标识无效");
        }
        if (query.get("uid") == null || query.get("uid").isEmpty()) {
            return refuse("uid is missing", "缺少参数uid");
        }
        Map<String, String> signedHeaders = new TreeMap<>();
        signedHeaders.put("X-Api-TimeStamp", headers.getFirst("X-Api-TimeStamp"));
        signedHeaders.put("X-Api-Nonce", headers.getFirst("X-Api-Nonce"));
        String signature = HashHmacCrypto.sign(exchange.getRequestMethod(), path, query, signedHeaders, NextCloud.CLIENT_SECRET);
        if (!signature.equals(headers.getFirst("X-Api-Signature"))) {
            return refuse("signature mismatch", "签名校验失败");
        }
        String accessToken = issue(tokens);
        if (String.valueOf(headers.getFirst("Content-type")).startsWith("application/x-www-form-urlencoded")) {
            forms.put(accessToken, parse(read(exchange)));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("accessToken", accessToken);
        data.put("timestamp", System.currentTimeMillis() / 1000);
        data.put("expiresIn", 7200);
        data.put("notifyStatus", 0);
        data.put("sleeping", false);
        return success(data);
    }

    private Map<String, Object> userCenterToken(Map<String, String> query) {
        String signed = query.get("client_id") + NextCloud.CLIENT_SECRET + query.get("uid") + query.get("prod_inst_code") + query.get("timestamp");
        if (!DigestUtils.sha1Hex(signed).equals(query.get("signiture"))) {
            return refuse("signature mismatch", "签名校验失败");
        }
        Map<String, Object> data = new HashMap<>();
        data.put("access_token", issue(tokens));
        data.put("expires_in", 7200);
        return success(data);
    }

    private Map<String, Object> authCode(Map<String, String> form) {
        if (!tokens.contains(form.get("access_token"))) {
            return refuse("invalid access_token", "access_token无效");
        }
        return success(Collections.singletonMap("auth_code", issue(authCodes)));
    }

    private static String issue(Set<String> issued) {
        String value = UUID.randomUUID().toString().replace("-", "");
        issued.add(value);
        return value;
    }

    private static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errcode", 0);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> refuse(String description, String descriptionCn) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errcode", 1);
        answer.put("description", description);
        answer.put("description_cn", descriptionCn);
        return answer;
    }

    private static String read(HttpExchange exchange) {
        BufferedReader body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), UTF_8));
        return body.lines().collect(Collectors.joining("\n"));
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new TreeMap<>();
        URLEncodedUtils.parse(text, UTF_8).forEach(pair -> values.put(pair.getName(), pair.getValue()));
        return values;
    }
}
