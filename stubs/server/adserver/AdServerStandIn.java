// Stand-in for the ad server (distributor + third-party VAST + tracking pixels); not the real service.
// It serves the documents of adserver-data.txt on 127.0.0.1 at the port the caller gives (0 = free
// port), answers every GET under /track/ as a tracking pixel, and keeps each request it received.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class AdServerStandIn {
    public static final Path DATA = Paths.get("stubs/server/adserver/adserver-data.txt");

    private final HttpServer server;
    private final Map<String, String> documents = new LinkedHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** Milliseconds every reply is held back, to let a caller's timeout run out */
    public volatile long delayMillis;

    public AdServerStandIn(int port) throws IOException {
        this(port, DATA);
    }

    public AdServerStandIn(int port, Path data) throws IOException {
        String key = null;
        StringBuilder body = new StringBuilder();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.startsWith("== ")) {
                if (key != null) documents.put(key, body.toString());
                key = line.substring(3).trim();
                body.setLength(0);
            } else if (key != null) {
                body.append(line).append('\n');
            }
        }
        if (key != null) documents.put(key, body.toString());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port, the origin to give SessionFactory.setPulseHost */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received so far (path and query), in order */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** The tracking pixels received so far (path and query), in order */
    public List<String> pixels() {
        List<String> pixels = new ArrayList<>();
        for (String r : received) if (r.startsWith("/track/")) pixels.add(r);
        return pixels;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        received.add(query == null ? path : path + "?" + query);
        try {
            if (delayMillis > 0) Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int status = 200;
        String reply = "";
        String type = "image/gif";
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!path.startsWith("/track/")) {
            reply = document(path, exchange.getRequestURI().getQuery());
            if (reply == null) {
                status = 404;
                reply = "";
            }
            type = reply.startsWith("<") ? "application/xml" : "application/json";
        }
        byte[] bytes = reply.replace("{host}", base()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The document for "path?name=value" when the query holds that parameter, else for the path */
    private String document(String path, String query) {
        if (query != null) {
            for (String param : query.split("&")) {
                String doc = documents.get(path + "?" + param);
                if (doc != null) return doc;
            }
        }
        return documents.get(path);
    }
}
