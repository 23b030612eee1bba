// Stand-in for the shop backend that data/remote/ApiService.kt talks to (in-memory, seeded from
// stubs/seed.json). JDK HttpServer + Gson; all state is guarded by one lock. Errors are
// {"error": "..."} as apiCall reads them; validation errors add "fields": {key: message}.
// Image paths it hands out answer with a placeholder: a small JPEG of one colour taken from the path.
package com.obroto.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-(\\d*)$");
    private static final long TOKEN_TTL_SECONDS = 30L * 24 * 3600;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();

    // guarded by lock; products and categories are kept as ready-made DTO objects
    private final JsonObject config, appVersion;
    private final List<JsonObject> coupons = new ArrayList<>(), categories = new ArrayList<>(),
            products = new ArrayList<>(), reviews = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private long nextReviewId = 1, nextUserId = 1, nextAddressId = 1;
    private int nextOrderNo = 100001;

    private final byte[] apk; // served at downloads/obroto-<version_code>.apk
    private final String apkSha256;

    private HttpServer server;
    private ExecutorService executor;
    private volatile int port;

    private static final class User {
        long id;
        String email, name, phone, salt, passwordHash, createdAt, lastLoginAt = "";
        final List<JsonObject> addresses = new ArrayList<>();
        final List<String> orderNos = new ArrayList<>();
    }

    private record Session(long userId, long expiresAt) { }

    private record Order(JsonObject pub, int itemCount) { } // pub = the PublicOrderDto body

    private record Reply(int status, JsonElement body) { }

    private static final class Totals {
        final JsonArray lines = new JsonArray();
        int subtotal, discount, shipping, total;
        boolean freeShipping;
        String couponCode = "", couponError = "";
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String field;

        ApiError(int status, String message) { this(status, message, null); }

        ApiError(int status, String message, String field) { super(message); this.status = status; this.field = field; }
    }

    public ShopServer(Path seedPath) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(seedPath, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seedPath, e);
        }
        config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        appVersion = seed.has("app_version") ? seed.getAsJsonObject("app_version") : new JsonObject();
        for (JsonElement e : arr(seed, "coupons")) coupons.add(e.getAsJsonObject());
        for (JsonElement e : arr(seed, "categories")) {
            JsonObject o = e.getAsJsonObject();
            int id = intOf(o, "id", categories.size() + 1);
            String slug = str(o, "slug");
            categories.add(obj("id", id, "slug", slug, "name", str(o, "name"), "description", str(o, "description"),
                    "image", o.has("image") ? str(o, "image") : "img/categories/" + slug + ".jpg",
                    "sort_order", intOf(o, "sort_order", id), "product_count", 0));
        }
        categories.sort(Comparator.comparingInt(c -> intOf(c, "sort_order", 0)));
        for (JsonElement e : arr(seed, "products")) products.add(product(e.getAsJsonObject()));
        for (JsonElement e : arr(seed, "reviews")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject p = productBySlug(str(o, "product"));
            if (p != null) reviews.add(review(p, str(o, "name"), Math.max(1, Math.min(5, intOf(o, "rating", 5))),
                    str(o, "title"), str(o, "body"), boolOf(o, "verified"), str(o, "created_at")));
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(str(o, "email").trim().toLowerCase(Locale.ROOT), str(o, "password"),
                    str(o, "name"), str(o, "phone"));
            for (JsonElement a : arr(o, "addresses")) saveAddress(u, null, a.getAsJsonObject());
        }
        apk = fakeApk(versionCode(), intOf(appVersion, "apk_size", 6144));
        apkSha256 = sha256Hex(apk);
    }

    /** Builds a full ProductDto from a seed entry ("category" holds the category slug). */
    private JsonObject product(JsonObject raw) {
        JsonObject p = new JsonObject();
        for (String k : "sku slug name subtitle description material style color dimensions care origin tags created_at"
                .split(" ")) p.addProperty(k, str(raw, k));
        for (String k : "id price_cents compare_at_cents stock view_count weight_g".split(" ")) {
            p.addProperty(k, intOf(raw, k, 0));
        }
        p.addProperty("pieces", intOf(raw, "pieces", 1));
        p.addProperty("featured", boolOf(raw, "featured"));
        p.addProperty("description_text", str(raw, "description"));
        String catSlug = str(raw, "category");
        JsonObject cat = null;
        for (JsonObject c : categories) if (str(c, "slug").equals(catSlug)) cat = c;
        if (cat != null) cat.addProperty("product_count", intOf(cat, "product_count", 0) + 1);
        p.addProperty("category_id", cat == null ? 0 : intOf(cat, "id", 0));
        p.addProperty("category_slug", catSlug);
        p.addProperty("category_name", cat == null ? "" : str(cat, "name"));
        String image = raw.has("image") ? str(raw, "image") : "img/products/" + str(raw, "slug") + ".jpg";
        JsonArray images = new JsonArray();
        images.add(obj("path", image, "alt", str(raw, "name"), "sort_order", 0));
        p.add("images", images);
        p.addProperty("image", image);
        p.addProperty("in_stock", intOf(p, "stock", 0) > 0);
        return p;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) {
        if (server != null) return this.port;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static void main(String[] args) {
        ShopServer s = new ShopServer(Paths.get(args.length > 1 ? args[1] : "stubs/seed.json"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ShopServer listening on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) {
        try {
            Reply reply;
            try {
                String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
                List<String> seg = new ArrayList<>();
                for (String s : ex.getRequestURI().getRawPath().split("/")) {
                    if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
                if (seg.size() == 2 && seg.get(0).equals("downloads")) {
                    serveApk(ex, method, seg.get(1));
                    return;
                }
                if (method.equals("GET") && !seg.isEmpty() && seg.get(0).equals("img")) {
                    serveImage(ex, String.join("/", seg));
                    return;
                }
                if (seg.isEmpty() || !seg.get(0).equals("api")) throw new ApiError(404, "Not found.");
                JsonObject body = method.equals("POST") || method.equals("PATCH") ? readBody(ex) : new JsonObject();
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String host = ex.getRequestHeaders().getFirst("Host");
                synchronized (lock) {
                    reply = route(method, seg.subList(1, seg.size()), q, body, auth, host);
                }
            } catch (ApiError e) {
                JsonObject err = obj("error", e.getMessage());
                if (e.field != null) err.add("fields", obj(e.field, e.getMessage()));
                reply = new Reply(e.status, err);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, obj("error", "Internal error: " + e));
            }
            sendJson(ex, reply);
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private void sendJson(HttpExchange ex, Reply reply) throws IOException {
        byte[] out = gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readNBytes(1_000_000), StandardCharsets.UTF_8).trim();
        }
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // fall through
        }
        throw new ApiError(400, "Request body must be a JSON object.");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            out.putIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void allow(String method, String... allowed) {
        if (!Arrays.asList(allowed).contains(method)) throw new ApiError(405, "Method not allowed.");
    }

    /** Dispatches /api/... (seg excludes "api"); runs with the lock held. */
    private Reply route(String m, List<String> seg, Map<String, String> q, JsonObject body, String auth, String host) {
        int n = seg.size();
        String a = n > 0 ? seg.get(0) : "", b = n > 1 ? seg.get(1) : "";
        if (n == 1 && a.equals("health")) { allow(m, "GET"); return ok(obj("ok", true, "status", "ok")); }
        if (n == 1 && a.equals("config")) {
            allow(m, "GET");
            return ok(obj("free_ship_threshold_cents", freeShipThreshold(), "flat_shipping_cents", flatShipping(),
                    "currency", config.has("currency") ? str(config, "currency") : "USD"));
        }
        if (n == 2 && a.equals("app") && b.equals("version")) { allow(m, "GET"); return ok(version(q.get("current"), host)); }
        if (n == 1 && a.equals("categories")) {
            allow(m, "GET");
            JsonArray data = new JsonArray();
            categories.forEach(c -> data.add(c.deepCopy()));
            return ok(obj("data", data, "total", data.size(), "page", 1, "per_page", Math.max(1, data.size())));
        }
        if (a.equals("products")) {
            if (n == 1) { allow(m, "GET"); return ok(productList(q)); }
            if (n == 2) { allow(m, "GET"); return ok(productDetail(b)); }
            if (n == 3 && seg.get(2).equals("reviews")) {
                allow(m, "GET", "POST");
                if (m.equals("GET")) return ok(reviewsJson(requireProduct(b)));
                return new Reply(201, createReview(b, body));
            }
        }
        if (n == 1 && a.equals("quote")) { allow(m, "POST"); return ok(quote(body)); }
        if (a.equals("orders") && n == 1) { allow(m, "POST"); return new Reply(201, createOrder(body, userOrNull(auth))); }
        if (a.equals("orders") && n == 2) {
            allow(m, "GET");
            Order o = orders.get(b.trim().toUpperCase(Locale.ROOT));
            if (o == null) throw new ApiError(404, "We couldn't find an order with that number.");
            return ok(o.pub().deepCopy());
        }
        if (n == 2 && a.equals("auth")) {
            switch (b) {
                case "register": allow(m, "POST"); return new Reply(201, register(body));
                case "login": allow(m, "POST"); return ok(login(body));
                case "me": allow(m, "GET"); return ok(obj("user", userJson(requireUser(auth))));
                default: throw new ApiError(404, "Not found.");
            }
        }
        if (a.equals("account")) {
            if (n == 1) {
                allow(m, "DELETE");
                User u = requireUser(auth);
                users.remove(u.id);
                sessions.values().removeIf(s -> s.userId() == u.id);
                return ok(obj("ok", true, "status", "deleted"));
            }
            if (n == 2 && b.equals("orders")) { allow(m, "GET"); return ok(accountOrders(requireUser(auth))); }
            if (n == 2 && b.equals("addresses")) {
                allow(m, "GET", "POST");
                User u = requireUser(auth);
                if (m.equals("POST")) return new Reply(201, obj("ok", true, "id", saveAddress(u, null, body)));
                JsonArray data = new JsonArray();
                u.addresses.forEach(x -> data.add(x.deepCopy()));
                return ok(obj("data", data));
            }
            if (n == 3 && b.equals("addresses")) {
                allow(m, "PATCH", "DELETE");
                User u = requireUser(auth);
                JsonObject existing = findAddress(u, seg.get(2));
                if (m.equals("PATCH")) return ok(obj("ok", true, "id", saveAddress(u, existing, body)));
                u.addresses.remove(existing);
                if (boolOf(existing, "is_default") && !u.addresses.isEmpty()) {
                    u.addresses.get(0).addProperty("is_default", true); // keep one default
                }
                return ok(obj("ok", true, "status", "deleted"));
            }
        }
        throw new ApiError(404, "Not found.");
    }

    private static Reply ok(JsonElement body) { return new Reply(200, body); }

    private int versionCode() { return intOf(appVersion, "version_code", 1); }

    private int freeShipThreshold() { return intOf(config, "free_ship_threshold_cents", 0); }

    private int flatShipping() { return intOf(config, "flat_shipping_cents", 0); }

    /** A download offer only when current is below the server's version; else the version with no url. */
    private JsonObject version(String current, String host) {
        long cur;
        try {
            cur = current == null || current.isBlank() ? 0 : Long.parseLong(current.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "current must be an integer version code.", "current");
        }
        JsonObject v = obj("version_code", versionCode(), "version_name", str(appVersion, "version_name"),
                "size", 0, "sha256", "", "url", "", "notes", "", "force", false);
        if (cur >= versionCode()) return v;
        String origin = host == null || host.isBlank() ? baseUrl() : "http://" + host + "/";
        v.addProperty("size", apk.length);
        v.addProperty("sha256", apkSha256);
        v.addProperty("url", origin + "downloads/obroto-" + versionCode() + ".apk");
        v.addProperty("notes", str(appVersion, "notes"));
        v.addProperty("force", boolOf(appVersion, "force"));
        return v;
    }

    /** A path that a product or category carries gets a 64x64 JPEG of one colour hashed from the path. */
    private void serveImage(HttpExchange ex, String path) throws IOException {
        boolean known = false;
        synchronized (lock) {
            for (JsonObject c : categories) known |= str(c, "image").equals(path);
            for (JsonObject p : products) {
                for (JsonElement i : p.getAsJsonArray("images")) known |= str(i.getAsJsonObject(), "path").equals(path);
            }
        }
        if (!known) {
            sendJson(ex, new Reply(404, obj("error", "Not found.")));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    /** "Range: bytes=N-" (or N-M) gives 206 with Content-Range; a start past the end gives 416. */
    private void serveApk(HttpExchange ex, String method, String name) throws IOException {
        if (!name.equals("obroto-" + versionCode() + ".apk")) {
            sendJson(ex, new Reply(404, obj("error", "Not found.")));
            return;
        }
        if (!method.equals("GET")) {
            sendJson(ex, new Reply(405, obj("error", "Method not allowed.")));
            return;
        }
        var h = ex.getResponseHeaders();
        h.set("Content-Type", "application/vnd.android.package-archive");
        h.set("Accept-Ranges", "bytes");
        int from = 0, to = apk.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher mm = range == null ? null : RANGE.matcher(range.trim());
        if (mm != null && mm.matches()) {
            long start = Long.parseLong(mm.group(1));
            long end = mm.group(2).isEmpty() ? apk.length - 1 : Long.parseLong(mm.group(2));
            if (start >= apk.length || end < start) {
                h.set("Content-Range", "bytes */" + apk.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            from = (int) start;
            to = (int) Math.min(end, apk.length - 1);
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(apk, from, to - from + 1);
        }
    }

    /** Deterministic bytes (seeded by the version code) behind a zip "PK\3\4" magic. */
    private static byte[] fakeApk(int versionCode, int size) {
        byte[] out = new byte[Math.max(size, 64)];
        new Random(versionCode).nextBytes(out);
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, out, 0, 4);
        return out;
    }

    private JsonObject productById(int id) {
        for (JsonObject p : products) if (intOf(p, "id", 0) == id) return p;
        return null;
    }

    private JsonObject productBySlug(String slug) {
        for (JsonObject p : products) if (str(p, "slug").equals(slug)) return p;
        return null;
    }

    private JsonObject requireProduct(String slug) {
        JsonObject p = productBySlug(slug);
        if (p == null) throw new ApiError(404, "Product not found.");
        return p;
    }

    /** Filters q (name/description, case-insensitive), category slug, featured=1|true; sorts; pages. */
    private JsonObject productList(Map<String, String> q) {
        String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        String cat = q.getOrDefault("category", "").trim();
        String featured = q.getOrDefault("featured", "").trim();
        boolean featuredOnly = featured.equals("1") || featured.equalsIgnoreCase("true");
        int page = Math.max(1, intParam(q, "page", 1));
        int perPage = Math.min(100, Math.max(1, intParam(q, "per_page", 24)));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : products) {
            if (!cat.isEmpty() && !str(p, "category_slug").equals(cat)) continue;
            if (featuredOnly && !boolOf(p, "featured")) continue;
            if (!text.isEmpty() && !(str(p, "name") + "\n" + str(p, "description")).toLowerCase(Locale.ROOT)
                    .contains(text)) continue;
            hits.add(p);
        }
        Comparator<JsonObject> order = switch (q.getOrDefault("sort", "").trim()) {
            case "price_asc" -> Comparator.comparingInt(p -> intOf(p, "price_cents", 0));
            case "price_desc" -> Comparator.comparingInt(p -> -intOf(p, "price_cents", 0));
            case "newest" -> Comparator.comparing((JsonObject p) -> str(p, "created_at")).reversed();
            case "popular" -> Comparator.comparingInt(p -> -intOf(p, "view_count", 0));
            case "", "featured" -> Comparator.comparingInt(p -> boolOf(p, "featured") ? 0 : 1);
            default -> throw new ApiError(400,
                    "Unknown sort. Use price_asc, price_desc, newest, popular or featured.", "sort");
        };
        hits.sort(order.thenComparingInt(p -> intOf(p, "id", 0)));
        JsonArray data = new JsonArray();
        long start = (long) (page - 1) * perPage;
        for (long i = start; i < Math.min(hits.size(), start + perPage); i++) data.add(hits.get((int) i).deepCopy());
        return obj("data", data, "total", hits.size(), "page", page, "per_page", perPage);
    }

    private static int intParam(Map<String, String> q, String key, int dflt) {
        String v = q.get(key);
        if (v == null || v.isBlank()) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be an integer.", key);
        }
    }

    /** The product plus up to 8 others from its category. */
    private JsonObject productDetail(String slug) {
        JsonObject p = requireProduct(slug);
        JsonArray related = new JsonArray();
        for (JsonObject o : products) {
            if (o != p && str(o, "category_slug").equals(str(p, "category_slug")) && related.size() < 8) {
                related.add(o.deepCopy());
            }
        }
        return obj("data", p.deepCopy(), "related", related);
    }

    private JsonObject review(JsonObject p, String name, int rating, String title, String body, boolean verified,
                              String createdAt) {
        return obj("id", nextReviewId++, "product_id", intOf(p, "id", 0), "product_name", str(p, "name"),
                "name", name, "rating", rating, "title", title, "body", body, "verified", verified,
                "status", "approved", "created_at", createdAt);
    }

    /** Newest first, with a summary: count, average (2 decimals) and per-star counts. */
    private JsonObject reviewsJson(JsonObject p) {
        JsonArray data = new JsonArray();
        int[] stars = new int[6];
        int sum = 0, id = intOf(p, "id", 0);
        for (int i = reviews.size() - 1; i >= 0; i--) {
            JsonObject r = reviews.get(i);
            if (intOf(r, "product_id", 0) != id) continue;
            data.add(r.deepCopy());
            stars[intOf(r, "rating", 0)]++;
            sum += intOf(r, "rating", 0);
        }
        int count = data.size();
        double avg = count == 0 ? 0.0 : Math.round(sum * 100.0 / count) / 100.0;
        return obj("summary", obj("product_id", id, "average", avg, "count", count, "five", stars[5],
                "four", stars[4], "three", stars[3], "two", stars[2], "one", stars[1]), "data", data);
    }

    /** Stored as approved right away, so it shows in the next GET. */
    private JsonObject createReview(String slug, JsonObject body) {
        JsonObject p = requireProduct(slug);
        String name = str(body, "name").trim(), text = str(body, "body").trim(), title = str(body, "title").trim();
        int rating = intOf(body, "rating", 0);
        if (rating < 1 || rating > 5) throw new ApiError(422, "Rating must be 1 to 5.", "rating");
        if (name.isEmpty()) throw new ApiError(422, "Name is required.", "name");
        if (text.isEmpty()) throw new ApiError(422, "Review text is required.", "body");
        if (name.length() > 80 || title.length() > 120 || text.length() > 4000) {
            throw new ApiError(422, "Review is too long.", "body");
        }
        reviews.add(review(p, name, rating, title, text, false, now()));
        return obj("ok", true, "status", "approved");
    }

    private static Map<Integer, Integer> requestedItems(JsonObject body) {
        Map<Integer, Integer> items = new LinkedHashMap<>();
        for (JsonElement e : arr(body, "items")) {
            int id = e.isJsonObject() ? intOf(e.getAsJsonObject(), "id", 0) : 0;
            if (id <= 0) throw new ApiError(422, "Each item needs an id and a qty.", "items");
            items.merge(id, intOf(e.getAsJsonObject(), "qty", 0), Integer::sum);
        }
        return items;
    }

    /**
     * Catalog prices. Quote: unknown ids dropped, qty clamped to 0..min(stock, 99). Order (strict): those
     * are refused. Shipping is free at/above the threshold after discount, else flat. No tax (no DTO field).
     */
    private Totals price(Map<Integer, Integer> items, String coupon, boolean strict) {
        Totals t = new Totals();
        for (Map.Entry<Integer, Integer> e : items.entrySet()) {
            JsonObject p = productById(e.getKey());
            int want = e.getValue();
            if (p == null) {
                if (strict) throw new ApiError(409, "A product in your cart is no longer available.");
                continue;
            }
            int stock = intOf(p, "stock", 0), unit = intOf(p, "price_cents", 0);
            if (strict) {
                if (want < 1 || want > 99) throw new ApiError(422, "Quantity must be 1 to 99.", "items");
                if (stock <= 0) throw new ApiError(409, str(p, "name") + " is sold out.");
                if (want > stock) throw new ApiError(409, "Only " + stock + " left of " + str(p, "name") + ".");
            } else if (want <= 0) {
                continue;
            }
            int qty = Math.max(0, Math.min(want, Math.min(stock, 99)));
            t.subtotal += qty * unit;
            t.lines.add(obj("id", e.getKey(), "name", str(p, "name"), "slug", str(p, "slug"), "image", str(p, "image"),
                    "unit_cents", unit, "qty", qty, "total_cents", qty * unit, "stock", stock));
        }
        String code = coupon == null ? "" : coupon.trim().toUpperCase(Locale.ROOT);
        if (!code.isEmpty()) {
            t.couponCode = code;
            JsonObject c = null;
            for (JsonObject x : coupons) if (str(x, "code").equalsIgnoreCase(code)) c = x;
            int min = intOf(c, "min_subtotal_cents", 0);
            if (c == null) t.couponError = "That discount code isn't valid.";
            else if (t.subtotal < min) t.couponError = "Spend at least $" + min / 100 + "." + String.format("%02d", min % 100) + " to use " + code + ".";
            else if (c.has("percent")) t.discount = (int) Math.round(t.subtotal * intOf(c, "percent", 0) / 100.0);
            else t.discount = Math.min(t.subtotal, intOf(c, "amount_cents", 0));
        }
        int discounted = t.subtotal - t.discount;
        t.freeShipping = t.subtotal > 0 && freeShipThreshold() > 0 && discounted >= freeShipThreshold();
        t.shipping = t.subtotal <= 0 || t.freeShipping ? 0 : flatShipping();
        t.total = discounted + t.shipping;
        return t;
    }

    private JsonObject quote(JsonObject body) {
        Totals t = price(requestedItems(body), str(body, "coupon"), false);
        return obj("items", t.lines, "subtotal_cents", t.subtotal, "promo_name", "", "promo_discount_cents", 0,
                "coupon_code", t.couponCode, "coupon_discount_cents", t.discount, "coupon_error", t.couponError,
                "free_shipping", t.freeShipping, "shipping_cents", t.shipping, "total_cents", t.total,
                "free_ship_threshold_cents", freeShipThreshold(), "flat_shipping_cents", flatShipping());
    }

    private JsonObject createOrder(JsonObject body, User user) {
        String email = requireEmail(body);
        String[][] required = {{"first_name", "First name"}, {"address1", "Address"}, {"city", "City"},
                {"country", "Country"}};
        for (String[] r : required) if (str(body, r[0]).isBlank()) throw new ApiError(422, r[1] + " is required", r[0]);
        Map<Integer, Integer> items = requestedItems(body);
        if (items.isEmpty()) throw new ApiError(422, "Your cart is empty.", "items");
        Totals t = price(items, str(body, "coupon"), true);
        if (!t.couponError.isEmpty()) throw new ApiError(422, t.couponError, "coupon");

        String orderNo = "OB-" + nextOrderNo++, createdAt = now();
        JsonArray lines = new JsonArray();
        int count = 0;
        for (JsonElement e : t.lines) {
            JsonObject line = e.getAsJsonObject().deepCopy(), p = productById(intOf(line, "id", 0));
            int qty = intOf(line, "qty", 0), left = intOf(p, "stock", 0) - qty;
            p.addProperty("stock", left);
            p.addProperty("in_stock", left > 0);
            count += qty;
            line.add("product_id", line.remove("id"));
            line.remove("stock");
            lines.add(line);
        }
        int at = email.indexOf('@');
        JsonObject pub = obj("order_no", orderNo, "status", "pending", "subtotal_cents", t.subtotal,
                "shipping_cents", t.shipping, "discount_cents", t.discount, "total_cents", t.total,
                "created_at", createdAt, "paid_at", "", "city", str(body, "city").trim(),
                "country", str(body, "country").trim(), "email_masked", email.charAt(0) + "***" + email.substring(at),
                "items", lines, "fields", new JsonArray());
        orders.put(orderNo, new Order(pub, count));
        if (user != null) user.orderNos.add(orderNo);
        return obj("order_no", orderNo, "status", "pending", "subtotal_cents", t.subtotal,
                "shipping_cents", t.shipping, "discount_cents", t.discount, "total_cents", t.total,
                "created_at", createdAt);
    }

    private static String requireEmail(JsonObject body) {
        String email = str(body, "email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) throw new ApiError(422, "Email is required", "email");
        if (!EMAIL.matcher(email).matches()) throw new ApiError(422, "Enter a valid email address", "email");
        return email;
    }

    private User newUser(String email, String password, String name, String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.name = name.trim();
        u.phone = phone.trim();
        u.salt = randomHex(8);
        u.passwordHash = hashPassword(u.salt, password);
        u.createdAt = now();
        users.put(u.id, u);
        return u;
    }

    private static String hashPassword(String salt, String password) {
        return sha256Hex((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equals(email)) return u;
        return null;
    }

    /** Random token valid for 30 days; expires is epoch seconds. */
    private JsonObject session(User u) {
        String token = randomHex(32);
        long expires = Instant.now().getEpochSecond() + TOKEN_TTL_SECONDS;
        sessions.put(token, new Session(u.id, expires));
        return obj("ok", true, "token", token, "expires", expires, "user", userJson(u));
    }

    private static JsonObject userJson(User u) {
        return obj("id", u.id, "email", u.email, "name", u.name, "phone", u.phone, "created_at", u.createdAt,
                "last_login_at", u.lastLoginAt);
    }

    private JsonObject register(JsonObject body) {
        String email = requireEmail(body), password = str(body, "password");
        if (password.isEmpty()) throw new ApiError(422, "Password is required", "password");
        if (password.length() < 8) throw new ApiError(422, "Password must be at least 8 characters", "password");
        if (userByEmail(email) != null) throw new ApiError(409, "An account with that email already exists.", "email");
        User u = newUser(email, password, str(body, "name"), str(body, "phone"));
        u.lastLoginAt = u.createdAt;
        return session(u);
    }

    private JsonObject login(JsonObject body) {
        String email = str(body, "email").trim().toLowerCase(Locale.ROOT), password = str(body, "password");
        if (email.isEmpty() || password.isEmpty()) throw new ApiError(422, "Email and password are required.");
        User u = userByEmail(email);
        if (u == null || !u.passwordHash.equals(hashPassword(u.salt, password))) {
            throw new ApiError(401, "Email or password is incorrect.");
        }
        u.lastLoginAt = now();
        return session(u);
    }

    private User userOrNull(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String token = auth.substring(7).trim();
        Session s = sessions.get(token);
        if (s != null && s.expiresAt() < Instant.now().getEpochSecond()) {
            sessions.remove(token);
            return null;
        }
        return s == null ? null : users.get(s.userId());
    }

    private User requireUser(String auth) {
        User u = userOrNull(auth);
        if (u == null) throw new ApiError(401, auth == null ? "Please sign in." : "Please sign in again.");
        return u;
    }

    private JsonObject accountOrders(User u) {
        JsonArray data = new JsonArray();
        for (int i = u.orderNos.size() - 1; i >= 0; i--) {
            Order o = orders.get(u.orderNos.get(i));
            JsonObject p = o.pub();
            data.add(obj("order_no", str(p, "order_no"), "status", str(p, "status"),
                    "total_cents", intOf(p, "total_cents", 0), "items", o.itemCount(), "tracking_no", "",
                    "carrier", "", "created_at", str(p, "created_at")));
        }
        return obj("data", data, "total", data.size());
    }

    private static JsonObject findAddress(User u, String idText) {
        for (JsonObject a : u.addresses) if (str(a, "id").equals(idText)) return a;
        throw new ApiError(404, "Address not found.");
    }

    /** Creates or fully replaces an address; the first one, or one sent with is_default, is the only default. */
    private long saveAddress(User u, JsonObject existing, JsonObject body) {
        String[][] required = {{"name", "Name"}, {"address1", "Address"}, {"city", "City"}, {"country", "Country"}};
        for (String[] r : required) if (str(body, r[0]).isBlank()) throw new ApiError(422, r[1] + " is required", r[0]);
        long id = existing == null ? nextAddressId++ : intOf(existing, "id", 0);
        boolean makeDefault = boolOf(body, "is_default") || u.addresses.isEmpty()
                || (existing != null && u.addresses.size() == 1);
        JsonObject a = obj("id", id);
        for (String k : "label name phone address1 address2 city state postcode country".split(" ")) {
            a.addProperty(k, str(body, k).trim());
        }
        a.addProperty("is_default", makeDefault);
        if (makeDefault) u.addresses.forEach(o -> o.addProperty("is_default", false));
        if (existing == null) u.addresses.add(a);
        else u.addresses.set(u.addresses.indexOf(existing), a);
        return id;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number num) o.addProperty(k, num);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** 4 or "4"; non-integers (4.5, "x") give 0; missing gives dflt. */
    private static int intOf(JsonObject o, String k, int dflt) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return dflt;
        try {
            double d = e.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (int) d : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static boolean boolOf(JsonObject o, String k) {
        String s = str(o, k);
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    private static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha256Hex(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
