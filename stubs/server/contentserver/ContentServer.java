package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's content server, which can't be had here: a small HTTP server on the
 * JDK's own server, on this machine's loopback address. It answers the app's routes from one data
 * file, content.json in its data folder ({"tests": [...], "lessons": [...]}, each test with its
 * id, cat_id and groups), and serves the files that groups name from the folder files/ beside it:
 *   GET /tests/cat/{cat_id}     that category's tests (without their groups)
 *   GET /test/{test_id}         {"id", "groups"} of that test
 *   GET /lessons/list/{cat_id}  that category's lessons
 *   GET /files/{name}           a file of files/
 * A group's image or audio written as a path ("/files/...") is answered as a URL on this server.
 * An id or file the data doesn't hold answers 404.
 * Start, with Gson (a dependency of the app's Ion) on the class path:
 *   java -cp GSON_JAR stubs/server/contentserver/ContentServer.java PORT DATA_FOLDER
 */
public class ContentServer implements HttpHandler {
    /** Paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Path dataDir;
    private final JsonObject data;
    private final HttpServer server;

    public ContentServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        data = new JsonParser().parse(new String(Files.readAllBytes(dataDir.resolve("content.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Content server on http://localhost:" + server.getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.substring(1).split("/");
        String id = parts[parts.length - 1];
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/") && parts.length == 2) {
            Path file = dataDir.resolve("files").resolve(id);
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = "application/octet-stream";
            }
        } else if (path.startsWith("/tests/cat/") && parts.length == 3) {
            JsonArray tests = withId("tests", "cat_id", id);
            for (JsonElement test : tests) {
                test.getAsJsonObject().remove("groups");
            }
            body = tests.size() == 0 ? null : json(tests);
        } else if (path.startsWith("/test/") && parts.length == 2) {
            for (JsonElement test : withId("tests", "id", id)) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                JsonArray groups = test.getAsJsonObject().getAsJsonArray("groups");
                for (JsonElement group : groups) {
                    absolute(group.getAsJsonObject(), "image", base);
                    absolute(group.getAsJsonObject(), "audio", base);
                }
                JsonObject answer = new JsonObject();
                answer.add("id", test.getAsJsonObject().get("id"));
                answer.add("groups", groups);
                body = json(answer);
            }
        } else if (path.startsWith("/lessons/list/") && parts.length == 3) {
            JsonArray lessons = withId("lessons", "cat_id", id);
            body = lessons.size() == 0 ? null : json(lessons);
        }
        int code = body == null ? 404 : 200;
        if (body == null) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The entries of the data's list whose field equals id, as deep copies. */
    private JsonArray withId(String list, String field, String id) {
        JsonArray found = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray(list)) {
            JsonElement value = entry.getAsJsonObject().get(field);
            if (value != null && value.isJsonPrimitive() && value.getAsString().equals(id)) {
                found.add(new JsonParser().parse(entry.toString()));
            }
        }
        return found;
    }

    private static void absolute(JsonObject group, String field, String base) {
        JsonElement value = group.get(field);
        if (value != null && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
            group.addProperty(field, base + value.getAsString());
        }
    }

    private static byte[] json(JsonElement value) {
        return value.toString().getBytes(StandardCharsets.UTF_8);
    }
}
