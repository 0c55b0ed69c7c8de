// Stand-in for the classroom server (it can't be had): a local HTTPS server on this machine that answers
// the classroom requests with replies built from their parameters, one route for each request. It keeps
// the rooms' online users with their speak status, and which lives have started; its room token is
// "roomId:userId". Beside it, the room's push socket (a Java-WebSocket server with the same TLS context)
// at the address the room reply names, which pushes messages built from that state.
package classroom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class ClassroomServer {
    /** Builds the reply of one request from its query parameters and its body. */
    private interface Reply {
        JSONObject reply(Map<String, String> params, byte[] body) throws Exception;
    }

    private final HttpsServer server;
    private final Map<String, Reply> routes = new ConcurrentHashMap<>();
    private final AtomicInteger docIds = new AtomicInteger();
    private final Map<String, Map<String, JSONObject>> rooms = new ConcurrentHashMap<>();
    private final Set<String> startedLives = ConcurrentHashMap.newKeySet();
    private final WebSocketServer push;
    /** Per room token, the push socket its user opened since joining. */
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    /** Listens on this machine with the given TLS context, which the client must trust. */
    public ClassroomServer(SSLContext tls) throws IOException, InterruptedException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        route("/api/user/assist/result", (p, b) -> echo(p, "roomid", "userid", "streamid", "liveid", "published"));
        route("/api/user/speak/result", (p, b) -> echo(p, "roomid", "userid", "streamid", "liveid", "published"));
        route("/api/oss/token", (p, b) -> {
            String dir = p.get("type") + "/" + p.get("roomid") + "/";
            String expire = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
            String policy = Base64.getEncoder().encodeToString(new JSONObject().put("dir", dir).put("expire", expire)
                    .toString().getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("accessid", "local-" + p.get("userid")).put("callback", "").put("dir", dir)
                    .put("expire", expire).put("host", baseUrl() + "/oss").put("policy", policy)
                    .put("signature", Integer.toHexString(policy.hashCode()));
        });
        route("/api/v1/serve/doc/add", (p, b) -> echo(p, "room_id", "doc_name", "doc_size")
                .put("upload_url", baseUrl() + "/doc/upload?docid=" + docIds.incrementAndGet()));
        route("/api/room/join", (p, b) -> join(p.get("areacode"), p.get("token"), p.get("reconnect")));
        route("/api/room/reward/history", (p, b) -> {
            JSONObject none = new JSONObject();
            for (String userId : users(p.get("roomid")).keySet()) {
                none.put(userId, 0);
            }
            return echo(p, "roomid", "liveid").put("total_flower", none).put("total_cup", none);
        });
        route("/api/live/info", (p, b) -> echo(p).put("liveid", "live-" + p.get("roomid"))
                .put("start", startedLives.contains("live-" + p.get("roomid"))));
        route("/api/live/action", (p, b) -> live(p, true));
        route("/api/live/update", (p, b) -> live(p, startedLives.contains(p.get("liveid"))));
        route("/api/live/release", (p, b) -> live(p, false));
        route("/api/room/speak/handsup", (p, b) -> speak(p, "userid", 1));
        route("/api/room/speak/cancel", (p, b) -> speak(p, "userid", 0));
        route("/api/room/speak/certain", (p, b) -> speak(p, "studentid", 2));
        route("/api/room/speak/invite", (p, b) -> speak(p, "studentid", 4));
        route("/api/room/speak/accept", (p, b) -> speak(p, "userid", 2));
        route("/api/room/speak/down", (p, b) -> speak(p, "userid", 0));
        route("/api/room/setting", (p, b) -> echo(p, "live_roomid", "userid", "classtype", "is_follow"));
        route("/doc/upload", (p, b) -> received(p, b).put("docid", p.get("docid")));
        server.start();
        CountDownLatch started = new CountDownLatch(1);
        push = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            /** The socket of the room token in its address is its user's from now on, and hears the room context. */
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                String token = params(URI.create(handshake.getResourceDescriptor()).getRawQuery()).get("token");
                socket.setAttachment(token);
                sockets.put(token, socket);
                socket.send(message("room_context", token.split(":", 2)[0]));
            }

            /** The user leaves the room with the user's socket, not with one that a join since has replaced. */
            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                String token = socket.getAttachment();
                if (token != null && sockets.remove(token, socket)) {
                    String[] ids = token.split(":", 2);
                    users(ids[0]).remove(ids[1]);
                    pushToRoom(ids[0], "room_context");
                }
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
            }
        };
        push.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        push.start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("the push socket did not start");
        }
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    private void route(String path, Reply reply) {
        routes.put(path, reply);
    }

    public void stop() throws InterruptedException {
        server.stop(0);
        push.stop(1000);
    }

    private static JSONObject echo(Map<String, String> params, String... names) throws Exception {
        JSONObject reply = new JSONObject().put("code", 0).put("msg", "OK");
        for (String name : names) {
            reply.put(name, params.get(name));
        }
        return reply;
    }

    private Map<String, JSONObject> users(String roomId) {
        return rooms.computeIfAbsent(roomId, id -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /**
     * A user joins the token's room as a student: the room, the user, everyone online and the push socket's address.
     * The socket the user had is the user's no more, and hears a kick-out unless the user joins again (reconnect "1");
     * the room hears the room context.
     */
    private JSONObject join(String areaCode, String token, String reconnect) throws Exception {
        String[] ids = token.split(":", 2);
        WebSocket old = sockets.remove(token);
        if (old != null && !"1".equals(reconnect)) {
            push.broadcast(new JSONObject(Map.of("event", "kick_out", "userid", ids[1], "byother", 1)).toString(), List.of(old));
        }
        Map<String, JSONObject> users = users(ids[0]);
        users.putIfAbsent(ids[1], new JSONObject().put("id", ids[1]).put("name", ids[1]).put("role", 1)
                .put("lianmai_status", 0).put("setting", new JSONObject().put("allow_audio", true).put("allow_video", true)));
        pushToRoom(ids[0], "room_context");
        return new JSONObject().put("code", 0).put("msg", "OK").put("area_code", areaCode).put("live_id", "live-" + ids[0])
                .put("push_url", "wss://127.0.0.1:" + push.getPort() + "/?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8))
                .put("room", new JSONObject().put("id", ids[0]).put("lianmai_mode", 1).put("max_mai_count", 4))
                .put("user", users.get(ids[1])).put("online_users", new JSONArray(new ArrayList<>(users.values())));
    }

    /** The live starts or ends. */
    private JSONObject live(Map<String, String> params, boolean start) throws Exception {
        if (start) {
            startedLives.add(params.get("liveid"));
        } else {
            startedLives.remove(params.get("liveid"));
        }
        return echo(params, "liveid").put("start", start);
    }

    /** Sets the speak status of the user that the parameter names. */
    private JSONObject speak(Map<String, String> params, String who, int status) throws Exception {
        JSONObject user = users(params.get("roomid")).get(params.get(who));
        if (user == null) {
            return new JSONObject().put("code", 1).put("msg", "not in the room");
        }
        user.put("lianmai_status", status);
        pushToRoom(params.get("roomid"), "speak_context");
        return echo(params, "roomid", who).put("lianmai_status", status);
    }

    /** A message of the event with the room's online users. */
    private String message(String event, String roomId) {
        return new JSONObject(Map.of("event", event, "online_users", new JSONArray(new ArrayList<>(users(roomId).values()))))
                .toString();
    }

    /** Sends a message of the event with the room's online users to the sockets of the room's users. */
    private void pushToRoom(String roomId, String event) {
        List<WebSocket> room = new ArrayList<>();
        sockets.forEach((token, socket) -> {
            if (token.startsWith(roomId + ":")) {
                room.add(socket);
            }
        });
        push.broadcast(message(event, roomId), room);
    }

    /** An upload: the name of the file part and the size of the whole multipart body. */
    private static JSONObject received(Map<String, String> params, byte[] body) throws Exception {
        Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
        return new JSONObject().put("code", 0).put("msg", "OK").put("filename", file.find() ? file.group(1) : "")
                .put("size", body.length);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Reply reply = routes.get(exchange.getRequestURI().getPath());
        int status = 200;
        String text;
        try {
            if (reply == null) {
                status = 404;
                text = new JSONObject().put("code", 404).put("msg", "no such request").toString();
            } else {
                text = reply.reply(params(exchange.getRequestURI().getRawQuery()), body).toString();
            }
        } catch (Exception e) {
            status = 500;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
