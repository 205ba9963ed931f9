/*
 * Stand-in for the union server that the channels call (platform login, order, pay notify): a small
 * HTTP server on this machine. NorvofenDemo's constant URLs reach it through http.proxyHost /
 * http.proxyPort (see startAsProxy); addresses set by the game point at http://127.0.0.1:PORT.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UnionServer {

    private final Map<String, String> uids = new ConcurrentHashMap<>();   // platform user -> union uid
    private final Map<String, String> orders = new ConcurrentHashMap<>(); // order id -> union uid
    private final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis());
    public final HttpServer server;

    public UnionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/platlogin", handler(this::platLogin));
        server.createContext("/order/allplat", handler(this::order));
        server.createContext("/charge_demo/notify", handler(this::notifyPay));
        server.start();
    }

    /** Starts a server and routes the JVM's plain-HTTP requests to it. */
    public static UnionServer startAsProxy() throws IOException {
        UnionServer union = new UnionServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(union.port()));
        return union;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String platLogin(Map<String, String> params) throws Exception {
        JSONObject plat = new JSONObject(params.getOrDefault("plat_data", "{}"));
        String user = plat.optString("user_name");
        if (!user.matches("admin[0-9]")) {
            user = plat.optString("uid");
            if (user.isEmpty() || plat.optString("session").isEmpty()) {
                return new JSONObject().put("status", 0).put("msg", "用户不存在").toString();
            }
        }
        String uid = uids.computeIfAbsent(params.get("plat_type") + ":" + user, k -> String.valueOf(100000 + uids.size() + 1));
        return new JSONObject().put("status", 1)
                .put("content", new JSONObject().put("uid", uid))
                .put("platform_data", new JSONObject().put("platform_uid", user)).toString();
    }

    private String order(Map<String, String> params) throws Exception {
        String uid = params.get("userid");
        if (uid == null || !uids.containsValue(uid)) {
            return new JSONObject().put("status", 0).put("orderId", "").toString();
        }
        String orderId = String.valueOf(nextOrder.incrementAndGet());
        orders.put(orderId, uid);
        return new JSONObject().put("status", 1).put("orderId", orderId).toString();
    }

    private String notifyPay(Map<String, String> params) {
        long money;
        try {
            money = Long.parseLong(params.getOrDefault("money", ""));
        } catch (NumberFormatException e) {
            money = 0;
        }
        String orderId = params.get("lt_orderid");
        return orderId != null && orders.containsKey(orderId) && money > 0 ? "success" : "fail";
    }

    interface Route {
        String answer(Map<String, String> params) throws Exception;
    }

    static HttpHandler handler(Route route) {
        return (HttpExchange exchange) -> {
            byte[] body;
            int status = 200;
            try {
                String query = exchange.getRequestURI().getRawQuery();
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> params = parse(query);
                params.putAll(parse(form));
                body = route.answer(params).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
