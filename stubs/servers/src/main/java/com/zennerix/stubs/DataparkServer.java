package com.zennerix.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bson.Document;

/**
 * Stand-in for the datapark report service (another team's server), on loopback.
 * POST /adpopup/popupClickPvUv {"startTime":"yyyy-MM-dd","endTime":"yyyy-MM-dd"} answers, per popupId, the open (modeltype 6)
 * and click (modeltype 7) page views between the two days, both included, counted from the event records of the
 * countAwradmsgDetail2 collection, as {"successed":true,"returnValue":{"popupId":{"openpv":n,"clickpv":n}}}.
 * Run: java -cp ... com.zennerix.stubs.DataparkServer PORT MONGO_URI (e.g. 18090 mongodb://127.0.0.1:27017/activities)
 */
public class DataparkServer {

    private static final long DAY = 24 * 3600 * 1000L;

    private final HttpServer server;

    public DataparkServer(int port, String mongoUri) throws IOException {
        MongoClientURI uri = new MongoClientURI(mongoUri);
        MongoCollection<Document> events = new MongoClient(uri).getDatabase(uri.getDatabase()).getCollection("countAwradmsgDetail2");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/adpopup/popupClickPvUv", exchange -> {
            JSONObject request;
            try (InputStream in = exchange.getRequestBody()) {
                request = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            JSONObject result = new JSONObject();
            result.put("successed", true);
            result.put("returnValue", count(events, request.getString("startTime"), request.getString("endTime")));
            byte[] body = result.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static Map<String, Map<String, Long>> count(MongoCollection<Document> events, String startDay, String endDay) {
        Map<String, Map<String, Long>> result = new HashMap<>();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            BasicDBObject filter = new BasicDBObject("clicktime", new BasicDBObject("$gte", format.parse(startDay))
                    .append("$lt", new Date(format.parse(endDay).getTime() + DAY)))
                    .append("modeltype", new BasicDBObject("$in", Arrays.asList(6, 7)))
                    .append("popupId", new BasicDBObject("$exists", true));
            for (Document event : events.find(filter)) {
                Map<String, Long> pv = result.computeIfAbsent(String.valueOf(event.get("popupId")), k -> new HashMap<>());
                pv.merge(event.getInteger("modeltype") == 6 ? "openpv" : "clickpv", 1L, Long::sum);
                pv.putIfAbsent("openpv", 0L);
                pv.putIfAbsent("clickpv", 0L);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new DataparkServer(Integer.parseInt(args[0]), args[1]);
    }
}
