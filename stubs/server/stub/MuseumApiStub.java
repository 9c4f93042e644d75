package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the museum API, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers every path of the app's ApiService from the data file museum-api-data.json beside it.
 * Each answer is the envelope the app reads ({last_call, sign, data}), filtered by the path id,
 * lang and last_call (rows carry their change time in updated_at). Image paths in the data are
 * served from images/ beside it. POST api/rate stores the rating and answers with the new
 * average; POST api/log appends every envelope it receives, one JSON line each, to the log file.
 */
public class MuseumApiStub {

    private final File dir;
    private final File logFile;
    private final JsonObject data;
    private final HttpServer server;
    private final Map<Integer, List<Integer>> ratings = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public MuseumApiStub(File dir, File logFile, int port) throws IOException {
        this.dir = dir;
        this.logFile = logFile;
        try (Reader reader = Files.newBufferedReader(new File(dir, "museum-api-data.json").toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves the data in stubs/server, logging to target/stub-api-log.jsonl; port 0 takes a free one.
     */
    public static MuseumApiStub start(int port) throws IOException {
        return new MuseumApiStub(new File("stubs/server"), new File("target/stub-api-log.jsonl"), port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Method and URI of every request received, oldest first.
     */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String[] parts = path.split("/");
        try {
            if (path.startsWith("/images/")) {
                File image = new File(new File(dir, "images"), parts[parts.length - 1]);
                send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0], "image/png");
                return;
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Integer id = parts.length > 3 ? Integer.valueOf(parts[3]) : null;
            String lang = query.get("lang");
            long lastCall = query.containsKey("last_call") ? Long.parseLong(query.get("last_call")) : 0;
            String resource = parts.length > 2 && parts[1].equals("api") ? parts[2] : "";
            JsonElement answer;
            switch (resource) {
                case "museum":
                    answer = envelope(museums(id, lang, lastCall, host));
                    break;
                case "museum-event":
                    answer = envelope(select("events", "museum_id", id, lang, lastCall, host));
                    break;
                case "art":
                    String key = "true".equals(query.get("single")) ? "source_id" : "exhibition_id";
                    answer = envelope(select("artworks", key, id, lang, lastCall, host));
                    break;
                case "exhibition":
                    answer = envelope(exhibitions("source_id", id, lang, lastCall, host));
                    break;
                case "qr-overrides":
                    answer = envelope(select("qr_overrides", null, null, null, lastCall, host));
                    break;
                case "available-languages":
                    answer = envelope(languages(Integer.valueOf(query.get("id"))));
                    break;
                case "rate":
                    answer = rate(id, Integer.parseInt(query.get("rating")));
                    break;
                case "log":
                    answer = log(exchange);
                    break;
                default:
                    send(exchange, 404, new byte[0], "text/plain");
                    return;
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /**
     * Museums of the id, each with its phones and its exhibitions in the museum's language.
     */
    private JsonArray museums(Integer id, String lang, long lastCall, String host) {
        JsonArray museums = select("museums", "source_id", id, lang, lastCall, host);
        for (JsonElement element : museums) {
            JsonObject museum = element.getAsJsonObject();
            int sourceId = museum.get("source_id").getAsInt();
            museum.add("phones", select("phones", "museum_id", sourceId, null, 0, host));
            museum.add("exhibitions", exhibitions("museum_id", sourceId, museum.get("language").getAsString(), 0, host));
        }
        return museums;
    }

    /**
     * Exhibitions whose global rating is the average of the ratings received, where there are any.
     */
    private JsonArray exhibitions(String key, Integer id, String lang, long lastCall, String host) {
        JsonArray exhibitions = select("exhibitions", key, id, lang, lastCall, host);
        for (JsonElement element : exhibitions) {
            JsonObject exhibition = element.getAsJsonObject();
            Double average = average(exhibition.get("source_id").getAsInt());
            if (average != null) {
                exhibition.addProperty("global_rating", String.format(java.util.Locale.US, "%.1f", average));
            }
        }
        return exhibitions;
    }

    /**
     * Copies of the rows of a table whose key equals id (any row when either is null), in lang
     * where given and the row has a language, changed after lastCall where the row has a change
     * time; image and logo paths become URLs of this server.
     */
    private JsonArray select(String table, String key, Integer id, String lang, long lastCall, String host) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(table)) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            if (key != null && id != null && row.get(key).getAsInt() != id) {
                continue;
            }
            if (lang != null && row.has("language") && !row.get("language").getAsString().equals(lang)) {
                continue;
            }
            if (lastCall > 0 && row.has("updated_at") && row.get("updated_at").getAsLong() <= lastCall) {
                continue;
            }
            for (String field : new String[]{"image", "logo"}) {
                if (row.has(field) && row.get(field).getAsString().startsWith("/")) {
                    row.addProperty(field, host + row.get(field).getAsString());
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private JsonArray languages(int museumId) {
        Set<String> languages = new LinkedHashSet<>();
        for (JsonElement museum : select("museums", "source_id", museumId, null, 0, "")) {
            languages.add(museum.getAsJsonObject().get("language").getAsString());
        }
        return new Gson().toJsonTree(languages).getAsJsonArray();
    }

    private synchronized Double average(int exhibitionId) {
        List<Integer> received = ratings.get(exhibitionId);
        if (received == null) {
            return null;
        }
        double sum = 0;
        for (int rating : received) {
            sum += rating;
        }
        return sum / received.size();
    }

    private JsonObject rate(int exhibitionId, int rating) {
        synchronized (this) {
            if (!ratings.containsKey(exhibitionId)) {
                ratings.put(exhibitionId, new ArrayList<Integer>());
            }
            ratings.get(exhibitionId).add(rating);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("exhibition_id", exhibitionId);
        answer.addProperty("rating", average(exhibitionId));
        return answer;
    }

    /**
     * Appends the received envelope to the log file and answers with it.
     */
    private JsonElement log(HttpExchange exchange) throws IOException {
        JsonElement envelope = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        synchronized (this) {
            logFile.getAbsoluteFile().getParentFile().mkdirs();
            try (Writer writer = new FileWriter(logFile, true)) {
                writer.write(envelope + "\n");
            }
        }
        return envelope;
    }

    private JsonObject envelope(JsonArray rows) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("last_call", System.currentTimeMillis() / 1000);
        envelope.addProperty("sign", sha1(rows.toString()));
        envelope.add("data", rows);
        return envelope;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Serves on 127.0.0.1 at the port given (8080 by default) from the project's root until stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("Museum API stand-in at " + start(port).url());
    }
}
