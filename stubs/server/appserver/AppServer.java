/*
 * Stand-in of the app's server (the real one can't be had): a small HTTP server on 127.0.0.1 on
 * the JDK's com.sun.net.httpserver, serving every path of com.obtevik.api.APIService from the
 * catalogue file next to it (stubs/server/appserver/catalogue.json). Billing always answers
 * unpaid; only a test's own call to markSubscribed() gives a user a pack.
 */
package appserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppServer {
    public static final String DEFAULT_CATALOGUE = "stubs/server/appserver/catalogue.json";
    /** A 1x1 grey PNG, served for every image link. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode catalogue;
    private final HttpServer server;
    private final AtomicInteger ids = new AtomicInteger(1000);

    private static final class Device {
        String deviceId;
        String msisdn;      // number known for this device (header enrichment), may be null
        Integer userId;     // logged-in user
    }

    private final Map<String, Device> devices = new HashMap<>();             // clientKey -> device
    private final Map<String, Integer> users = new HashMap<>();              // msisdn -> user id
    private final Map<Integer, Set<String>> subscriptions = new HashMap<>(); // user id -> pack ids
    private final Map<String, List<ObjectNode>> comments = new HashMap<>();  // content id -> comments
    private final List<String> events = new ArrayList<>();
    private volatile int forcedLoginCode;

    public AppServer(int port) throws IOException {
        this(port, new File(DEFAULT_CATALOGUE));
    }

    public AppServer(int port, File catalogueFile) throws IOException {
        catalogue = mapper.readTree(catalogueFile);
        // programmes move to the current day (UTC), keeping their time of day and length
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonNode c : catalogue.get("contents")) {
            if ("program".equals(type(c))) {
                Instant start = Instant.parse(c.path("startDate").asText());
                Duration shift = Duration.ofDays(ChronoUnit.DAYS.between(start.atZone(ZoneOffset.UTC).toLocalDate(), today));
                ((ObjectNode) c).put("startDate", start.plus(shift).toString());
                ((ObjectNode) c).put("endDate", Instant.parse(c.path("endDate").asText()).plus(shift).toString());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public AppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", the form ApiUrls.host and config_domain_name take. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    /** Makes msisdn logins answer this code (216: number not found, 410: ERR_NO_MSISDN); 0 = normal. */
    public void setLoginCode(int code) {
        forcedLoginCode = code;
    }

    /** The test's own grant of a pack to the user of this number (the billing path never grants). */
    public synchronized void markSubscribed(String msisdn, String packageId) {
        subscriptions.computeIfAbsent(userFor(msisdn), k -> new LinkedHashSet<>()).add(packageId);
    }

    public synchronized Set<String> subscribedPacks(String msisdn) {
        Integer user = users.get(msisdn);
        return user == null ? new LinkedHashSet<>() : new LinkedHashSet<>(subscriptions.getOrDefault(user, new LinkedHashSet<>()));
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(parse(readBody(ex)));
            }
            if (ex.getRequestHeaders().getFirst("clientKey") != null) {
                q.put("clientKey", ex.getRequestHeaders().getFirst("clientKey"));
            }
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            JsonNode page = path.startsWith("/debug/") ? catalogue.path("pages").get(path.substring(7)) : null;
            if (page != null) {
                send(ex, 200, "text/html", ("<html><body>" + page.asText() + "</body></html>").getBytes("UTF-8"));
                return;
            }
            JsonNode reply;
            synchronized (this) {
                reply = route(path, q);
            }
            if (reply == null) {
                send(ex, 404, "application/json", "{\"code\":404,\"status\":\"ERR_NOT_FOUND\",\"message\":\"No such path\"}".getBytes("UTF-8"));
            } else {
                send(ex, 200, "application/json", mapper.writeValueAsBytes(absoluteLinks(reply)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"code\":500,\"status\":\"ERR_SERVER\"}".getBytes("UTF-8"));
        }
    }

    private JsonNode route(String path, Map<String, String> q) {
        String[] p = path.split("/");
        String ck = q.get("clientKey");
        switch (path) {
            case "/user/v2/device/register": return register(q);
            case "/user/v2/signIn/msisdn":
            case "/user/v2/signIn/retrieval":
            case "/user/v2/signIn": return login(ck, q.get("msisdn"));
            case "/user/v2/profile": return profile(q.get("authToken"));
            case "/user/v2/properties": return properties(ck);
            case "/user/v2/billing/subscribe": return subscribe(ck, q.get("packageId"));
            case "/user/v2/packs/subscribed": return subscribed(ck);
            case "/user/v2/packs/unsubscribe": return unsubscribe(ck, q.get("packageId"));
            case "/content/v2/packages": return packages(ck);
            case "/content/v2/search": return search(ck, q);
            case "/epg/v2/channels": return epg(ck, q.get("channelId"), q);
            case "/user/v2/gcm":
            case "/user/v2/mou":
            case "/user/v2/events/playerStatus":
            case "/user/v2/campaign":
                events.add(path + " " + q);
                return base(200, "SUCCESS", "Recorded");
            default:
                break;
        }
        if (path.startsWith("/content/v2/menu/") && p.length == 5) return menu(ck, p[4], num(q.get("page"), 1));
        if (path.startsWith("/content/v2/carousel/") && p.length == 5) return carousel(ck, p[4], q);
        if (path.startsWith("/content/v2/contentDetail/") && p.length == 5) return detail(ck, p[4]);
        if (path.startsWith("/content/v2/filters/") && p.length == 5) return filters(ck, p[4]);
        if (path.startsWith("/content/v2/comments/") && p.length == 5) {
            return q.containsKey("comment") || q.containsKey("kind") ? addComment(ck, p[4], q) : comments(ck, p[4], q);
        }
        if (path.startsWith("/epg/v2/channel/") && p.length == 5) return epg(ck, p[4], q);
        if (path.startsWith("/epg/v2/program/") && p.length == 6) return program(ck, p[4], p[5]);
        return null;
    }

    // ---------------------------------------------------------------- account

    private JsonNode register(Map<String, String> q) {
        if (q.get("serialNo") == null) {
            return base(400, "ERR_INVALID_REQUEST", "serialNo is required");
        }
        String clientKey = UUID.randomUUID().toString();
        Device d = new Device();
        d.deviceId = "dev-" + ids.incrementAndGet();
        d.msisdn = q.get("userToken");
        devices.put(clientKey, d);
        ObjectNode r = base(200, "SUCCESS", "Device registered");
        r.put("clientKey", clientKey);
        r.put("deviceId", d.deviceId);
        r.put("expiresAt", java.time.Instant.now().plusSeconds(30L * 24 * 3600).toString());
        ObjectNode config = r.putObject("appLoginConfig");
        config.put("type", "auto");
        config.put("medium", "msisdn");
        config.put("msisdn", d.msisdn);
        return r;
    }

    private JsonNode login(String ck, String msisdn) {
        Device d = devices.get(ck);
        if (d == null) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        if (forcedLoginCode == 410) {
            return base(410, "ERR_NO_MSISDN", "Mobile number not found");
        }
        if (msisdn == null || msisdn.isEmpty()) {
            msisdn = d.msisdn;
        }
        if (forcedLoginCode == 216 || msisdn == null) {
            return base(216, "SUCCESS", "Mobile number not found in header");
        }
        boolean created = !users.containsKey(msisdn);
        d.userId = userFor(msisdn);
        d.msisdn = msisdn;
        ObjectNode r = base(created ? 201 : 200, "SUCCESS", created ? "User created" : "Login successful");
        r.put("userid", String.valueOf(d.userId));
        r.put("country", "BD");
        return r;
    }

    private int userFor(String msisdn) {
        return users.computeIfAbsent(msisdn, k -> ids.incrementAndGet());
    }

    private JsonNode profile(String ck) {
        Device d = devices.get(ck);
        if (d == null || d.userId == null) {
            return base(401, "ERR_NOT_LOGGED_IN", "Not logged in");
        }
        ObjectNode r = base(200, "SUCCESS", null);
        ObjectNode profile = r.putObject("result").putObject("profile");
        profile.put("_id", d.userId);
        profile.put("mobile_no", d.msisdn);
        return r;
    }

    private JsonNode properties(String ck) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        ObjectNode r = base(200, "SUCCESS", null);
        ObjectNode props = ((ObjectNode) catalogue.get("properties")).deepCopy();
        props.set("tabdetails", catalogue.get("tabs"));
        r.set("properties", props);
        return r;
    }

    // ---------------------------------------------------------------- packs and billing

    private Integer user(String ck) {
        Device d = devices.get(ck);
        return d == null ? null : d.userId;
    }

    private JsonNode subscribe(String ck, String packageId) {
        if (user(ck) == null) {
            return base(401, "ERR_NOT_LOGGED_IN", "Not logged in");
        }
        if (pack(packageId) == null) {
            return base(404, "ERR_NO_SUCH_PACK", "Unknown pack");
        }
        return base(402, "ERR_PAYMENT_REQUIRED", "Payment not completed");
    }

    private JsonNode subscribed(String ck) {
        Integer u = user(ck);
        if (u == null) {
            return base(401, "ERR_NOT_LOGGED_IN", "Not logged in");
        }
        ObjectNode r = base(200, "SUCCESS", null);
        ArrayNode results = r.putArray("results");
        for (String id : subscriptions.getOrDefault(u, new LinkedHashSet<>())) {
            results.add(pack(id));
        }
        return r;
    }

    private JsonNode unsubscribe(String ck, String packageId) {
        Integer u = user(ck);
        if (u == null) {
            return base(401, "ERR_NOT_LOGGED_IN", "Not logged in");
        }
        Set<String> packs = subscriptions.get(u);
        if (packs == null || !packs.remove(packageId)) {
            return base(404, "ERR_NOT_SUBSCRIBED", "Not subscribed to this pack");
        }
        return base(200, "SUCCESS", "Unsubscribed from " + pack(packageId).get("displayName").asText());
    }

    private JsonNode packages(String ck) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        Set<String> mine = subscriptions.getOrDefault(user(ck), new LinkedHashSet<>());
        ObjectNode r = base(200, "SUCCESS", null);
        ArrayNode results = r.putArray("results");
        for (JsonNode pack : catalogue.get("packs")) {
            ObjectNode copy = pack.deepCopy();
            copy.put("subscribed", mine.contains(pack.get("packageId").asText()));
            results.add(copy);
        }
        return r;
    }

    private JsonNode pack(String id) {
        for (JsonNode pack : catalogue.get("packs")) {
            if (pack.get("packageId").asText().equals(id)) {
                return pack;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- content

    private JsonNode content(String id) {
        for (JsonNode c : catalogue.get("contents")) {
            if (c.get("_id").asText().equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static String type(JsonNode c) {
        return c.path("generalInfo").path("type").asText();
    }

    private JsonNode menu(String ck, String group, int page) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        JsonNode rows = catalogue.path("menus").get(group);
        if (rows == null) {
            return base(404, "ERR_NO_SUCH_MENU", "Unknown menu group");
        }
        ObjectNode r = base(200, "SUCCESS", null);
        ArrayNode results = r.putArray("results");
        if (page == 1) {
            results.addAll((ArrayNode) rows);
        }
        return r;
    }

    private JsonNode carousel(String ck, String name, Map<String, String> q) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        JsonNode ids = catalogue.path("carousels").get(name);
        if (ids == null) {
            return base(404, "ERR_NO_SUCH_CAROUSEL", "Unknown carousel");
        }
        List<JsonNode> cards = new ArrayList<>();
        for (JsonNode id : ids) {
            cards.add(content(id.asText()));
        }
        return page(cards, num(q.get("pageSize"), 10), num(q.get("page"), 1));
    }

    private JsonNode detail(String ck, String id) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        JsonNode c = content(id);
        if (c == null) {
            return base(404, "ERR_NO_SUCH_CONTENT", "Unknown content");
        }
        ObjectNode r = base(200, "SUCCESS", null);
        r.putArray("results").add(c);
        return r;
    }

    /** Titles and descriptions containing the query; filter = comma-separated content types. */
    private JsonNode search(String ck, Map<String, String> q) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        String query = q.getOrDefault("query", "").toLowerCase();
        String filter = q.get("filter");
        List<JsonNode> hits = new ArrayList<>();
        for (JsonNode c : catalogue.get("contents")) {
            String text = (c.path("generalInfo").path("title").asText() + " "
                    + c.path("generalInfo").path("description").asText()).toLowerCase();
            boolean typeOk = filter == null || filter.isEmpty();
            if (!typeOk) {
                for (String t : filter.split(",")) {
                    typeOk |= t.trim().equalsIgnoreCase(type(c));
                }
            }
            if (typeOk && text.contains(query)) {
                hits.add(c);
            }
        }
        return page(hits, num(q.get("count"), 10), num(q.get("page"), 1));
    }

    /** Genre and language terms of the section's contents ("movie" = vod, else live). */
    private JsonNode filters(String ck, String section) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        String wanted = "movie".equalsIgnoreCase(section) ? "vod" : "live";
        Set<String> genres = new LinkedHashSet<>();
        Set<String> languages = new LinkedHashSet<>();
        for (JsonNode c : catalogue.get("contents")) {
            if (wanted.equals(type(c))) {
                for (JsonNode g : c.path("content").path("genre")) genres.add(g.path("name").asText());
                for (JsonNode l : c.path("content").path("language")) languages.add(l.asText());
            }
        }
        ObjectNode r = base(200, "SUCCESS", null);
        ObjectNode results = r.putObject("results");
        terms(results.putObject("genres").putArray("terms"), genres);
        terms(results.putObject("languages").putArray("terms"), languages);
        return r;
    }

    private static void terms(ArrayNode into, Set<String> values) {
        for (String v : values) {
            into.addObject().put("term", v.toLowerCase()).put("humanReadable", v);
        }
    }

    private JsonNode comments(String ck, String id, Map<String, String> q) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        List<ObjectNode> all = comments.getOrDefault(id, new ArrayList<>());
        int count = num(q.get("count"), 20);
        int page = num(q.get("startIndex"), 1);
        ObjectNode r = base(200, "SUCCESS", null);
        ObjectNode results = r.putObject("results");
        ArrayNode values = results.putArray("values");
        for (int i = (page - 1) * count; i >= 0 && i < all.size() && i < page * count; i++) {
            values.add(all.get(i));
        }
        results.put("totalCount", all.size());
        return r;
    }

    private JsonNode addComment(String ck, String id, Map<String, String> q) {
        Device d = devices.get(ck);
        if (d == null || d.userId == null) {
            return base(401, "ERR_NOT_LOGGED_IN", "Not logged in");
        }
        if (content(id) == null) {
            return base(404, "ERR_NO_SUCH_CONTENT", "Unknown content");
        }
        ObjectNode c = mapper.createObjectNode();
        c.put("name", d.msisdn);
        c.put("userId", String.valueOf(d.userId));
        c.put("comment", q.containsKey("comment") ? q.get("comment") : q.get("kind") + " " + q.get("rating"));
        c.put("timestamp", java.time.Instant.now().toString());
        comments.computeIfAbsent(id, k -> new ArrayList<>()).add(c);
        return base(201, "SUCCESS", "Comment posted");
    }

    /** Programmes of one channel (or all), overlapping [startDate, endDate] when given. */
    private JsonNode epg(String ck, String channelId, Map<String, String> q) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        String from = q.get("startDate");
        String to = q.get("endDate");
        List<JsonNode> progs = new ArrayList<>();
        for (JsonNode c : catalogue.get("contents")) {
            if ("program".equals(type(c))
                    && (channelId == null || channelId.isEmpty() || channelId.equals(c.path("globalServiceId").asText()))
                    && (from == null || c.path("endDate").asText().compareTo(from) > 0)
                    && (to == null || c.path("startDate").asText().compareTo(to) < 0)) {
                progs.add(c);
            }
        }
        return page(progs, num(q.get("count"), 10), num(q.get("startIndex"), 1));
    }

    private JsonNode program(String ck, String channelId, String programId) {
        if (!devices.containsKey(ck)) {
            return base(401, "ERR_INVALID_CLIENT", "Unknown client key");
        }
        JsonNode c = content(programId);
        if (c == null || !channelId.equals(c.path("globalServiceId").asText())) {
            return base(404, "ERR_NO_SUCH_PROGRAM", "Unknown programme");
        }
        ObjectNode r = base(200, "SUCCESS", null);
        r.putArray("results").add(c);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private ObjectNode page(List<JsonNode> items, int size, int page) {
        ObjectNode r = base(200, "SUCCESS", null);
        ArrayNode results = r.putArray("results");
        for (int i = (page - 1) * size; i >= 0 && i < items.size() && i < page * size; i++) {
            results.add(items.get(i));
        }
        return r;
    }

    private ObjectNode base(int code, String status, String message) {
        ObjectNode r = mapper.createObjectNode();
        r.put("code", code);
        r.put("status", status);
        if (message != null) {
            r.put("message", message);
        }
        return r;
    }

    /** Catalogue links start with "/": they are given back pointing at this server. */
    private JsonNode absoluteLinks(JsonNode node) {
        JsonNode copy = node.deepCopy();
        rewrite(copy);
        return copy;
    }

    private void rewrite(JsonNode node) {
        if (node.isObject()) {
            ObjectNode o = (ObjectNode) node;
            List<String> names = new ArrayList<>();
            o.fieldNames().forEachRemaining(names::add);
            for (String name : names) {
                JsonNode v = o.get(name);
                if (v.isTextual() && "link".equals(name) && v.asText().startsWith("/")) {
                    o.put(name, "http://" + getHost() + v.asText());
                } else {
                    rewrite(v);
                }
            }
        } else if (node.isArray()) {
            for (JsonNode v : node) {
                rewrite(v);
            }
        }
    }

    private static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            m.put(k, v);
        }
        return m;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
