// Stand-in for vivo's trade server (vcoin/trade, where AdManager.pay() posts), on a loopback port: it checks
// the order's signature with the merchant's key, and answers a fresh accessKey and orderNumber.
package trade;

import com.sun.net.httpserver.HttpServer;
import com.valtaNo.VivoSignUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TradeServer {
    public static HttpServer start(int port, String signKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            boolean ok = exchange.getRequestMethod().equals("POST") && form.containsKey("cpOrderNumber")
                    && form.containsKey("orderAmount") && VivoSignUtils.getVivoSign(form, signKey).equals(form.get("signature"));
            String body = ok ? "{\"respCode\":\"200\",\"accessKey\":\"" + UUID.randomUUID() + "\",\"orderNumber\":\""
                    + UUID.randomUUID().toString().replace("-", "") + "\"}" : "{\"respCode\":\"400\",\"respMsg\":\"order refused\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
