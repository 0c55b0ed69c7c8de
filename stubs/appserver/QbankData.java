package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The question bank's part of the app server's stand-in. Each request is a JSON object. The module
 * lists per subject and module come from qbank_lists.json, with the questions done from the answer
 * records, which the server keeps from qbank_records.json (module code, then row id) and a reset
 * really removes. The past and bet papers per subject, type and city come from qbank_papers.json,
 * paged. The home page's subjects per sku, and exam dates, user stats, modules and knowledge-point notices per
 * subject come from qbank_home.json; no user is a VIP member.
 */
class QbankData {
    private final AppServer server;
    private JsonObject records;

    QbankData(AppServer server) {
        this.server = server;
    }

    /** subId, type (module code): the rows with their doneCount. */
    String list(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        JsonElement rows = json("qbank_lists.json").getAsJsonObject().get(request.get("subId").getAsString());
        JsonElement moduleRows = rows == null ? null : rows.getAsJsonObject().get(request.get("type").getAsString());
        JsonArray out = moduleRows == null ? new JsonArray() : moduleRows.getAsJsonArray();
        JsonElement done = records().get(request.get("type").getAsString());
        for (JsonElement row : out) {
            String id = row.getAsJsonObject().get("id").getAsString();
            JsonElement count = done == null ? null : done.getAsJsonObject().get(id);
            row.getAsJsonObject().addProperty("doneCount", count == null ? 0 : count.getAsInt());
        }
        return AppServer.ok(out.toString());
    }

    /** Type 20 removes the answer records of the module whose code subId carries. */
    String reset(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        if (request.get("type").getAsInt() != 20) {
            return "{\"code\":400,\"msg\":\"unknown reset type\"}";
        }
        records().remove(request.get("subId").getAsString());
        return AppServer.ok("null");
    }

    /** subId, type: the cities that have papers, in the order of their first paper. */
    String cities(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange), data = json("qbank_papers.json").getAsJsonObject();
        JsonArray cities = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject paper : papers(data, request)) {
            String code = paper.get("cityCode").getAsString();
            if (seen.add(code)) {
                JsonObject city = new JsonObject();
                city.addProperty("cityCode", paper.get("cityCode").getAsInt());
                city.addProperty("cityName", data.getAsJsonObject("cities").get(code).getAsString());
                cities.add(city);
            }
        }
        JsonObject out = new JsonObject();
        out.add("cities", cities);
        return AppServer.ok(out.toString());
    }

    /** subId, type, cityCode (none for all cities), pageSize, pageNum from 1: one page of papers. */
    String papers(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        int size = request.get("pageSize").getAsInt(), from = (request.get("pageNum").getAsInt() - 1) * size;
        JsonArray page = new JsonArray();
        List<JsonObject> all = papers(json("qbank_papers.json").getAsJsonObject(), request);
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) {
            page.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("papers", page);
        return AppServer.ok(out.toString());
    }

    /** The home page's data in qbank_home.json: the section's entry for the request's key (skuId or subId). */
    String home(HttpExchange exchange, String section, String key, String none) throws IOException {
        JsonElement entry = json("qbank_home.json").getAsJsonObject().getAsJsonObject(section).get(body(exchange).get(key).getAsString());
        return AppServer.ok(entry == null ? none : entry.toString());
    }

    private static List<JsonObject> papers(JsonObject data, JsonObject request) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("papers")) {
            JsonObject paper = element.getAsJsonObject();
            if (paper.get("subId").getAsLong() == request.get("subId").getAsLong()
                    && paper.get("type").getAsInt() == request.get("type").getAsInt()
                    && (!request.has("cityCode") || paper.get("cityCode").getAsInt() == request.get("cityCode").getAsInt())) {
                out.add(paper);
            }
        }
        return out;
    }

    private JsonObject records() throws IOException {
        if (records == null) {
            records = json("qbank_records.json").getAsJsonObject();
        }
        return records;
    }

    private JsonElement json(String file) throws IOException {
        return JsonParser.parseString(server.data(file));
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
