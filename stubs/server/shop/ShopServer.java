// Stand-in for the shop server api.shop.example:9001: answers from shop.json, carts in memory per client
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    public static JsonObject data;
    public static final Map<String, Map<String, Integer>> carts = new HashMap<>();
    static HttpServer server;

    // Starts the server once; reloads the data each time
    public static synchronized void start() throws IOException {
        data = JsonParser.parseReader(new FileReader("stubs/server/shop.json", UTF_8)).getAsJsonObject();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9001), 0);
            server.createContext("/", ShopServer::handle);
            server.start();
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
        }
        byte[] body = exchange.getRequestURI().getPath().endsWith(".png")
                ? Files.readAllBytes(Paths.get("stubs/server/placeholder.png")) : answer(query).toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static synchronized JsonObject answer(Map<String, String> query) {
        String action = query.getOrDefault("action", "");
        JsonObject result = new JsonObject();
        result.addProperty("result", "success");
        try {
            Map<String, Integer> cart = action.contains("Cart")
                    ? carts.computeIfAbsent(find("users", "userId", query.get("client")).get("userId").getAsString(), c -> new LinkedHashMap<>()) : null;
            switch (action) {
                case "findAndroidVersion":
                    result.add("result", data.get("version"));
                    result.add("url", data.get("updateUrl"));
                    return result;
                case "findHelpURL":
                    result.add("url", data.get("helpUrl"));
                    return result;
                case "findAllOffSaleGoods":
                case "findAllBanner":
                case "findAllRecommend":
                    result.add("list", data.get(action).getAsJsonArray());
                    return result;
                case "login":
                    JsonObject user = find("users", "userName", query.get("userName"));
                    if (user.get("password").getAsString().equals(query.get("password"))) {
                        result.add("userId", user.get("userId"));
                        return result;
                    }
                    break;
                case "findCartProductCount":
                    result.addProperty("productCount", cart.values().stream().mapToInt(Integer::intValue).sum());
                    return result;
                case "findCartProduct":
                    JsonArray list = new JsonArray();
                    cart.forEach((id, count) -> {
                        JsonObject goods = find("findAllOffSaleGoods", "Id", id).deepCopy();
                        goods.addProperty("Count", count);
                        list.add(goods);
                    });
                    result.add("list", list);
                    return result;
                case "addCartProduct":
                    cart.merge(find("findAllOffSaleGoods", "Id", query.get("productId")).get("Id").getAsString(), 1, Integer::sum);
                    return result;
            }
        } catch (NullPointerException unknown) {
        }
        result.addProperty("result", "fail");
        return result;
    }

    static JsonObject find(String table, String key, String value) {
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
