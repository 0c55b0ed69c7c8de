package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine (the
 * JDK's com.sun.net.httpserver) that answers the app's API from the data files in its folder
 * (stubs/appserver/data), in the reply form {"code":200,"msg":"ok","data":…}.
 * To serve an endpoint, add a route in the constructor: its path and a handler that builds the
 * reply, usually ok(data("file.json")) over a data file put beside the others.
 */
public class AppServer {

    /** Builds the JSON reply to one request. */
    public interface Route {
        String reply(HttpExchange exchange) throws IOException;
    }

    private final File dataDir;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    public AppServer(File dataDir) {
        this.dataDir = dataDir;
        route("/config", exchange -> ok(data("config.json")));
        QbankData qbank = new QbankData(this);
        route("/qbank/list", qbank::list);
        route("/qbank/resetDoTitle", qbank::reset);
        route("/qbank/papers/cities", qbank::cities);
        route("/qbank/papers", qbank::papers);
        route("/qbank/home/subjects", ex -> qbank.home(ex, "subjects", "skuId", "[]"));
        route("/qbank/home/exams", ex -> qbank.home(ex, "exams", "subId", "[]"));
        route("/qbank/home/userInfo", ex -> qbank.home(ex, "users", "subId", "null"));
        route("/qbank/home/modules", ex -> qbank.home(ex, "modules", "subId", "[]"));
        route("/qbank/home/pointsUpdate", ex -> qbank.home(ex, "points", "subId", "null"));
        route("/qbank/home/vip", ex -> ok("false"));
        route("/home/funCenter", exchange -> ok(data("fun_center.json")));
        route("/poster/banner", exchange -> ok(data("banner_" + query(exchange, "position") + ".json")));
        // The courses of class classId (video_courses.json: class id to its list); code 1 when the class has none.
        route("/video/courses", exchange -> {
            JsonElement courses = JsonParser.parseString(data("video_courses.json")).getAsJsonObject()
                    .get(query(exchange, "classId"));
            return courses == null ? "{\"code\":1,\"msg\":\"no courses\"}" : ok(courses.toString());
        });
        route("/robot/miniProgramOriginalId", exchange -> ok(data("mini_program_original_id.json")));
        // Whether user userId added the teacher's WeChat: one of wx_added_users.json.
        route("/robot/userAddWx", exchange -> ok(String.valueOf(JsonParser.parseString(data("wx_added_users.json"))
                .getAsJsonArray().contains(new JsonPrimitive(Long.parseLong(query(exchange, "userId")))))));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on a free port of this machine and returns the base URL for the app's clients. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The content of the data file {@code name}. */
    public String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    public static String ok(String dataJson) {
        return "{\"code\":200,\"msg\":\"ok\",\"data\":" + dataJson + "}";
    }

    /** The value of the request's query parameter {@code name}, or null. */
    public static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Route route = routes.get(exchange.getRequestURI().getPath());
        byte[] body = (route == null ? "{\"code\":404,\"msg\":\"no such endpoint\"}" : route.reply(exchange))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(route == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
