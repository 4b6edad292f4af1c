/*
 * Each request's query string and form body are merged into one parameter map, with body values
 * replacing query values of the same name. The owner check runs before the handler, so a refused
 * call never reaches it. Every reply passes through one synchronized method, so study reports
 * added to the loaded orders never race. Those reports are lost when the process ends, because
 * nothing writes the file back.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the app's course server, which can't be had here. It serves the data in
 * stubs/courses.json on 127.0.0.1, in the envelope {"code":200,"msg":"…","data":…}: a course's
 * public plan, an order's plan with studyFlag, and study reports, which it keeps in memory. The
 * two order calls need the order owner's token (header "token"), else HTTP 401; a handler that
 * fails answers HTTP 500.
 */
public class CourseServer {
    private final JsonObject courses;
    private final JsonObject orders;
    private final HttpServer server;

    public CourseServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/courses.json"))) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            courses = data.getAsJsonObject("courses");
            orders = data.getAsJsonObject("orders");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/course/plan", exchange -> reply(exchange, false, params -> {
            JsonElement plan = courses.get(params.get("courseId"));
            return plan == null ? envelope(404, "课程不存在", null) : envelope(200, "成功", plan);
        }));
        server.createContext("/course/myPlan", exchange -> reply(exchange, true, params -> {
            JsonObject order = orders.getAsJsonObject(params.get("orderId"));
            JsonArray plan = courses.getAsJsonArray(order.get("courseId").getAsString()).deepCopy();
            for (JsonElement entry : plan) {
                boolean studied = order.getAsJsonArray("studied").contains(entry.getAsJsonObject().get("planId"));
                entry.getAsJsonObject().addProperty("studyFlag", studied ? "1" : "0");
            }
            return envelope(200, "成功", plan);
        }));
        server.createContext("/course/study", exchange -> reply(exchange, true, params -> {
            JsonArray studied = orders.getAsJsonObject(params.get("orderId")).getAsJsonArray("studied");
            JsonPrimitive planId = new JsonPrimitive(params.get("planId"));
            if (!studied.contains(planId)) {
                studied.add(planId);
            }
            return envelope(200, "成功", null);
        }));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void reply(HttpExchange exchange, boolean ownerOnly, Function<Map<String, String>, JsonObject> handler) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JsonObject order = orders.getAsJsonObject(String.valueOf(params.get("orderId")));
            if (ownerOnly && (order == null || !order.get("token").getAsString().equals(exchange.getRequestHeaders().getFirst("token")))) {
                status = 401;
                body = "";
            } else {
                body = handler.apply(params).toString();
            }
        } catch (RuntimeException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        return envelope;
    }
}
