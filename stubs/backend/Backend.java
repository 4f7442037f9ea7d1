// Stand-in for the app's server (NOT the real server): a small local HTTP server that answers the
// app's /webapi/api/... calls from in-memory state loaded from seed.json, and serves /data/<path>
// (seed images beside it and uploaded files). See shared/API.md for the contract.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Backend {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(6);
    private final Path uploads;
    private final Path seedData;
    private final Store store;

    /** One request: text parameters (query, form, multipart text parts, top-level JSON fields), files, JSON body. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        JsonObject body = new JsonObject();
        String host = "127.0.0.1";

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        double d(String k) {
            try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return 0; }
        }

        int i(String k) { return (int) d(k); }
    }

    /** An uploaded file part. */
    static final class Part {
        final byte[] data; final String type; final String name;
        Part(byte[] data, String type, String name) { this.data = data; this.type = type; this.name = name; }
    }

    private Backend(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")).toAbsolutePath();
        seedData = seed.getParent().resolve("data");
        uploads = Files.createTempDirectory("backend-uploads");
        JsonObject seedJson = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        store = new Store(seedJson, uploads);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setExecutor(pool);
        server.createContext("/webapi/api/", this::api);
        server.createContext("/data/", this::data);
        server.start();
    }

    /** Starts a fresh instance (state loaded from the seed) on 127.0.0.1:port (0 picks a free port). */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try (Stream<Path> s = Files.walk(uploads)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8030"));
        Backend b = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("Backend stand-in (not the real server) listening on http://127.0.0.1:" + b.port());
    }

    private void api(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            Req r = parse(ex);
            out = store.call(ex.getRequestURI().getPath().substring("/webapi/api".length()), r);
            if (out == null) {
                status = 404;
                out = Store.fail("未知接口");
            }
        } catch (Exception e) {
            out = Store.fail("请求有误: " + e);
        }
        send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void data(HttpExchange ex) throws IOException {
        String rel = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/data/".length()), StandardCharsets.UTF_8);
        Path f = rel.contains("..") ? null : find(rel);
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    /** The file for a /data path; "x_thumb.png" and "x.png" both resolve to whichever of them exists. */
    private Path find(String rel) {
        int dot = rel.lastIndexOf('.');
        String thumb = dot > 0 ? rel.substring(0, dot) + "_thumb" + rel.substring(dot) : rel + "_thumb";
        for (String c : new String[]{rel, rel.replace("_thumb", ""), thumb}) {
            for (Path base : new Path[]{uploads, seedData}) {
                Path f = base.resolve(c).normalize();
                if (f.startsWith(base) && Files.isRegularFile(f)) return f;
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host != null) r.host = host;
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return r;
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        String text = new String(body, StandardCharsets.UTF_8);
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && m.find()) {
            multipart(body, m.group(1), r);
        } else if (text.trim().startsWith("{")) {
            r.body = new JsonParser().parse(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet())
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
        } else {
            form(text, r);
        }
        return r;
    }

    private static void form(String q, Req r) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            r.p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data as Retrofit 1.9 (typed text/JSON/file parts) and httpmime write it. */
    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0) break;
            int end = indexOf(b, next, hEnd + 4);
            if (end < 0) break;
            String headers = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, hEnd + 4, end);
            String name = header(headers, "[;\\s]name=\"([^\"]*)\""), file = header(headers, "filename=\"([^\"]*)\"");
            String type = header(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
            String lt = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (name != null && (file != null || lt.startsWith("image/") || lt.startsWith("application/octet-stream"))) {
                if (content.length > 0) r.files.put(name, new Part(content, lt, file == null ? "" : file));
            } else if (name != null) {
                String v = new String(content, StandardCharsets.UTF_8);
                if (lt.contains("json")) {
                    try {
                        JsonElement e = new JsonParser().parse(v);
                        if (e.isJsonPrimitive()) v = e.getAsString();
                    } catch (RuntimeException ignored) {
                    }
                }
                r.p.put(name, v);
            }
            pos = end + 2;
        }
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
