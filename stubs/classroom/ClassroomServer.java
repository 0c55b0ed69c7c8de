// Stand-in for the classroom server (it can't be had): a local HTTPS server on this machine that answers
// the classroom requests with replies built from their parameters. Each request has a route; add more
// with route(path, reply).
package classroom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class ClassroomServer {
    /** Builds the reply of one request from its query parameters and its body. */
    public interface Reply {
        JSONObject reply(Map<String, String> params, byte[] body) throws Exception;
    }

    private final HttpsServer server;
    private final Map<String, Reply> routes = new ConcurrentHashMap<>();
    private final AtomicInteger docIds = new AtomicInteger();

    /** Listens on this machine with the given TLS context, which the client must trust. */
    public ClassroomServer(SSLContext tls) throws IOException {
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
        route("/oss", ClassroomServer::received);
        route("/doc/upload", (p, b) -> received(p, b).put("docid", p.get("docid")));
        server.start();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Reply reply) {
        routes.put(path, reply);
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject echo(Map<String, String> params, String... names) throws Exception {
        JSONObject reply = new JSONObject().put("code", 0).put("msg", "OK");
        for (String name : names) {
            reply.put(name, params.get(name));
        }
        return reply;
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
