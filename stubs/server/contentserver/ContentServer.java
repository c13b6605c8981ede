package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * Start: java stubs/server/contentserver/ContentServer.java PORT DATA_FOLDER
 */
@SuppressWarnings("unchecked")
public class ContentServer implements HttpHandler {
    /** Paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Path dataDir;
    private final Map<?, ?> data;
    private final HttpServer server;

    public ContentServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        data = (Map<?, ?>) new Json(new String(Files.readAllBytes(dataDir.resolve("content.json")),
                StandardCharsets.UTF_8)).value();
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
            List<Object> tests = new ArrayList<>();
            for (Map<?, ?> test : withId("tests", "cat_id", id)) {
                Map<Object, Object> summary = new LinkedHashMap<>(test);
                summary.remove("groups");
                tests.add(summary);
            }
            body = tests.isEmpty() ? null : json(tests);
        } else if (path.startsWith("/test/") && parts.length == 2) {
            for (Map<?, ?> test : withId("tests", "id", id)) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                for (Object group : (List<?>) test.get("groups")) {
                    absolute((Map<Object, Object>) group, "image", base);
                    absolute((Map<Object, Object>) group, "audio", base);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("id", test.get("id"));
                answer.put("groups", test.get("groups"));
                body = json(answer);
            }
        } else if (path.startsWith("/lessons/list/") && parts.length == 3) {
            List<Map<?, ?>> lessons = withId("lessons", "cat_id", id);
            body = lessons.isEmpty() ? null : json(lessons);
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
    private List<Map<?, ?>> withId(String list, String field, String id) {
        List<Map<?, ?>> found = new ArrayList<>();
        for (Object entry : (List<?>) data.get(list)) {
            Object value = ((Map<?, ?>) entry).get(field);
            if (value != null && value.toString().equals(id)) {
                found.add((Map<?, ?>) new Json(new String(json(entry), StandardCharsets.UTF_8)).value());
            }
        }
        return found;
    }

    private static void absolute(Map<Object, Object> group, String field, String base) {
        Object value = group.get(field);
        if (value instanceof String && ((String) value).startsWith("/")) group.put(field, base + value);
    }

    private static byte[] json(Object value) {
        StringBuilder out = new StringBuilder();
        Json.write(value, out);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** JSON text to maps, lists, strings, numbers, booleans and null, and back. */
    static class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (close('}')) return map;
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    pos++; // ':'
                    map.put(key, value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (close(']')) return list;
                do {
                    list.add(value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                return list;
            }
            if (c == '"') return string();
            int start = pos;
            while (pos < text.length() && ",]} \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
            String word = text.substring(start, pos);
            if (word.equals("null")) return null;
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            return new BigDecimal(word);
        }

        /** Steps over the opening bracket; true, past it, when the closing one follows. */
        private boolean close(char closing) {
            pos++;
            skipSpace();
            if (text.charAt(pos) != closing) return false;
            pos++;
            return true;
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            pos++;
            for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private void skipSpace() {
            while (Character.isWhitespace(text.charAt(pos))) pos++;
        }

        static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String comma = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(comma);
                    write(entry.getKey(), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    comma = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String comma = "";
                for (Object item : (List<?>) value) {
                    out.append(comma);
                    write(item, out);
                    comma = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else if (value instanceof BigDecimal) {
                out.append(((BigDecimal) value).toPlainString());
            } else {
                out.append(value);
            }
        }
    }
}
