package com.zennerix.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the central ad-material API (an ad server that can't be had), on loopback.
 * GET /adMaterialApi/find?adPositionId=X answers the material kept for X in the JSON data file it is started with (404 if none);
 * GET /adMaterialApi/incr?key=K adds one to K's count and answers the count.
 * Run: java -cp ... com.zennerix.stubs.CentralAdMaterialServer PORT DATA_FILE
 */
public class CentralAdMaterialServer {

    private final JSONObject materials;
    private final Map<String, AtomicLong> counts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public CentralAdMaterialServer(int port, String dataFile) throws IOException {
        materials = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/adMaterialApi/find", exchange -> {
            Object material = materials.get(query(exchange).get("adPositionId"));
            answer(exchange, material == null ? 404 : 200, material == null ? "" : JSON.toJSONString(material));
        });
        server.createContext("/adMaterialApi/incr", exchange -> {
            String key = query(exchange).get("key");
            answer(exchange, 200, String.valueOf(counts.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet()));
        });
        server.start();
    }

    /** the count kept for a key */
    public long count(String key) {
        AtomicLong count = counts.get(key);
        return count == null ? 0 : count.get();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new CentralAdMaterialServer(Integer.parseInt(args[0]), args[1]);
    }
}
