// Stand-in: the site's server (replaces the WordPress site and its /ml-api/v2 plugin at
// R.string.root_url). HTTPS on localhost with the certificate in stubs/server/keystore.p12; clients
// trust it with -Djavax.net.ssl.trustStore=stubs/server/truststore.p12. Data: stubs/server/data/.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The site's server stand-in: config, posts API, login, web pages and uploads, all from data files.
 * Start it in-process with {@link #start(int)} and end it with {@link #stop()}, or run {@link #main}.
 */
public final class StubServer {
    public static final String PLUGINS = "/ml-api/v2";
    private static final String KEYSTORE_PASSWORD = "changeit";

    /** One request as the server received it: decoded query/form parameters, headers by lower-case name. */
    public record Request(String method, String path, Map<String, String> params, Map<String, String> headers) {}

    private final SSLServerSocket socket;
    private final ExecutorService executor;
    private final SiteData data;
    private final SitePages pages;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile String configVariant;
    private volatile JsonObject configOverride;

    private StubServer(int port) throws Exception {
        Path base = baseDir();
        data = new SiteData(base.resolve("data"));
        pages = new SitePages(data);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(base.resolve("keystore.p12"))) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        socket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.executor.execute(s::accept);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String rootUrl() {
        return "https://localhost:" + port();
    }

    /** Serves config.json merged with data/config/&lt;name&gt;.json (a JSON merge patch); null for the shipped config. */
    public void setConfigVariant(String name) {
        configVariant = name;
    }

    /** A JSON merge patch (null values remove keys) applied over the config and variant; null clears it. */
    public void setConfigOverride(Map<String, ?> patch) {
        configOverride = patch == null ? null : new Gson().toJsonTree(patch).getAsJsonObject();
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The directory that holds keystore.p12 and data/: system property stubs.server.dir, else stubs/server above the working directory. */
    static Path baseDir() {
        String prop = System.getProperty("stubs.server.dir");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.isDirectory(p.resolve("stubs/server/data"))) return p.resolve("stubs/server");
        }
        throw new IllegalStateException("stubs/server/data not found from " + Paths.get("").toAbsolutePath());
    }

    // ---------------------------------------------------------------- plumbing

    private static final class Reply {
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 400, "Bad Request", 401, "Unauthorized",
            403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed", 500, "Internal Server Error");

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", body);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString());
    }

    private static Reply message(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return json(status, o);
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> serve(client));
            } catch (IOException | RejectedExecutionException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    /** One HTTP/1.1 exchange per connection (Connection: close); header names are sent as written. */
    private void serve(Socket client) {
        // Each connection carries exactly one request and is then closed with Connection: close,
        // whereas HTTP/1.1 connections stay open by default; a client that pipelines or reuses the
        // socket gets no second reply.
        try (client; InputStream in = new BufferedInputStream(client.getInputStream()); OutputStream out = new BufferedOutputStream(client.getOutputStream())) {
            String[] start = line(in).split(" ");
            if (start.length < 2) return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String l = line(in); !l.isEmpty(); l = line(in)) {
                int colon = l.indexOf(':');
                if (colon > 0) headers.putIfAbsent(l.substring(0, colon).trim().toLowerCase(Locale.ROOT), l.substring(colon + 1).trim());
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    b.write(in.readNBytes(n));
                    line(in);
                }
                body = b.toByteArray();
            } else {
                body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            }
            Reply reply;
            String method = start[0];
            URI uri = URI.create(start[1]);
            try {
                Map<String, String> q = params(uri.getRawQuery());
                if ("POST".equals(method)) q.putAll(params(new String(body, StandardCharsets.UTF_8)));
                String path = uri.getRawPath();
                requests.add(new Request(method, path, Collections.unmodifiableMap(new LinkedHashMap<>(q)), Collections.unmodifiableMap(headers)));
                reply = route(method, path, q, headers, "https://" + headers.getOrDefault("host", "localhost:" + port()));
            } catch (Exception e) {
                e.printStackTrace();
                reply = message(500, "Internal error: " + e);
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(REASONS.getOrDefault(reply.status, "Error"))
                    .append("\r\nContent-Type: ").append(reply.type).append("\r\nContent-Length: ").append(reply.body.length)
                    .append("\r\nConnection: close\r\n");
            for (String[] h : reply.headers) head.append(h[0]).append(": ").append(h[1]).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(method)) out.write(reply.body);
        } catch (Exception e) {
            if (!socket.isClosed()) e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- routes

    private Reply route(String method, String path, Map<String, String> q, Map<String, String> h, String root) throws IOException {
        String plugins = root + PLUGINS;
        if (path.startsWith("/wp-content/uploads/")) return upload(path.substring("/wp-content/uploads/".length()));
        if (!path.startsWith(PLUGINS + "/") && !path.equals(PLUGINS)) return site(path, q, root, plugins);
        String api = path.substring(PLUGINS.length()).replaceAll("/+$", "");
        switch (api) {
            case "/config": return json(200, config(root));
            case "/version": {
                JsonObject v = new JsonObject();
                v.addProperty("version", data.site.get("version").getAsString());
                v.addProperty("name", data.site.get("name").getAsString());
                return json(200, v);
            }
            case "/auth": return auth(method, q);
            case "/registration": return registration(method, q, plugins + "/registration");
            case "/welcome": return html(200, pages.welcome());
            default:
        }
        String token = h.get("x-ml-validation");
        if (token != null && !token.isEmpty() && userOfToken(token) == null) {
            return message(401, "Your session has expired. Please log in again.");
        }
        switch (api) {
            case "/posts": return posts(q, root);
            case "/list": {
                List<JsonObject> all = data.query(q);
                return html(200, pages.list(listTitle(q), data.page(all, q), all.size(), q, root, plugins + "/list"));
            }
            case "/sections": return html(200, pages.sections(plugins));
            case "/page": {
                JsonObject p = data.page(SiteData.parseInt(q.getOrDefault("page_ID", q.getOrDefault("page_id", "-1"))));
                return p == null ? html(404, pages.notFound(path)) : html(200, pages.page(p, root, plugins));
            }
            case "/post": {
                JsonObject p = data.post(SiteData.parseInt(q.getOrDefault("post_id", "-1")));
                return p == null ? html(404, pages.notFound(path)) : html(200, pages.article(p, root, true, false));
            }
            case "/comments": return comments(method, q, h, plugins + "/comments/");
            case "/comments/disqus": {
                JsonObject p = data.post(SiteData.parseInt(q.getOrDefault("post_id", "-1")));
                return p == null ? html(404, pages.notFound(path)) : html(200, pages.disqus(q.getOrDefault("shortname", ""), p));
            }
            case "/ecommerce/cart": return cart(q, h, plugins + "/ecommerce/cart/");
            case "/subscription": return html(200, pages.subscription(purchaseId(root),
                    "true".equals(h.get("x-ml-is-user-subscribed")) || "1".equals(q.get("ml_user_is_subscribed")), token == null || token.isEmpty()));
            default: return html(404, pages.notFound(path));
        }
    }

    private String listTitle(Map<String, String> q) {
        String cat = q.getOrDefault("term_id", q.get("category"));
        JsonObject c = cat == null ? null : data.category(cat);
        if (c != null) return c.get("name").getAsString();
        if (q.containsKey("search")) return "Search: " + q.get("search");
        if (q.containsKey("post_ids")) return "Favourites";
        return data.site.get("name").getAsString();
    }

    private Reply upload(String rel) throws IOException {
        Path dir = data.dir.resolve("uploads").normalize();
        Path file = dir.resolve(rel).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) return html(404, pages.notFound("/wp-content/uploads/" + rel));
        String name = file.getFileName().toString().toLowerCase();
        // Only .png, .pdf, .jpg and .jpeg get a real media type here; any other upload, such as a
        // .gif or .webp image, is sent as application/octet-stream, where an ordinary web server
        // would name its actual type.
        Reply r = new Reply(200, name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", "");
        r.body = Files.readAllBytes(file);
        return r;
    }

    /** The public site: home, post permalinks, pages, category and tag archives. */
    private Reply site(String path, Map<String, String> q, String root, String plugins) {
        List<JsonObject> found = data.byPermalink(root + path, new LinkedHashMap<>(q));
        String norm = path.endsWith("/") ? path : path + "/";
        if (found.size() == 1 && (data.postPath(found.get(0)).equalsIgnoreCase(norm) || found.get(0).has("type"))) {
            JsonObject p = found.get(0);
            if (p.has("type")) return html(200, pages.page(data.page(p.get("id").getAsInt()), root, plugins));
            return html(200, pages.article(p, root, true, false));
        }
        Map<String, String> filter = new LinkedHashMap<>(q);
        String title;
        if (norm.equals("/")) {
            title = data.site.get("name").getAsString();
        } else if (norm.startsWith("/category/") && data.category(norm.replaceAll("^/category/|/$", "").replaceAll(".*/", "")) != null) {
            JsonObject c = data.category(norm.replaceAll("^/category/|/$", "").replaceAll(".*/", ""));
            filter.put("term_id", c.get("id").getAsString());
            title = c.get("name").getAsString();
        } else if (norm.startsWith("/tag/")) {
            // In WordPress a tag archive lists the posts that carry that tag; this stub turns the
            // slug into a text search instead (dashes become spaces), so the listed posts are
            // those that match the search filter, not those assigned the tag.
            String tag = norm.replaceAll("^/tag/|/$", "").replace('-', ' ');
            filter.put("search", tag);
            title = "Tag: " + tag;
        } else {
            return html(404, pages.notFound(path));
        }
        List<JsonObject> all = data.query(filter);
        // WordPress archives page through /page/N/ or the paged parameter; here the "Older posts"
        // link for an archive is the archive path with an offset query added.
        return html(200, pages.list(title, data.page(all, filter), all.size(), filter, root, root + norm));
    }

    // ---------------------------------------------------------------- config

    private JsonObject config(String root) throws IOException {
        JsonObject c = data.read("config.json").getAsJsonObject();
        if (configVariant != null) merge(c, data.read("config/" + configVariant + ".json").getAsJsonObject());
        if (configOverride != null) merge(c, configOverride);
        return expand(c, root).getAsJsonObject();
    }

    static void merge(JsonObject target, JsonObject patch) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            if (e.getValue().isJsonNull()) target.remove(e.getKey());
            else if (e.getValue().isJsonObject() && target.has(e.getKey()) && target.get(e.getKey()).isJsonObject())
                merge(target.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            else target.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private static JsonElement expand(JsonElement e, String root) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{plugins}", root + PLUGINS).replace("{root}", root));
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(expand(x, root)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), expand(x.getValue(), root)));
            return o;
        }
        return e;
    }

    private String purchaseId(String root) throws IOException {
        JsonObject c = config(root);
        return c.has("in_app_purchase_id") ? c.get("in_app_purchase_id").getAsString() : "";
    }

    // ---------------------------------------------------------------- posts API

    private Reply posts(Map<String, String> q, String root) {
        List<JsonObject> found = q.containsKey("permalink") ? data.byPermalink(q.get("permalink"), q) : data.page(data.query(q), q);
        JsonArray arr = new JsonArray();
        for (JsonObject p : found) arr.add(postJson(p, q, root));
        JsonObject o = new JsonObject();
        o.add("posts", arr);
        return json(200, o);
    }

    private JsonObject postJson(JsonObject p, Map<String, String> q, String root) {
        JsonObject o = new JsonObject();
        boolean page = p.has("type");
        o.addProperty("post_id", p.get("id").getAsInt());
        o.addProperty("post_type", page ? "page" : "post");
        o.addProperty("title", p.get("title").getAsString());
        o.addProperty("content", pages.article(p, root, false, "true".equals(q.get("allow_lazy"))));
        o.addProperty("permalink", root + (page ? data.pagePath(p) : data.postPath(p)));
        o.addProperty("comments-count", data.comments(p.get("id").getAsInt()).size());
        o.addProperty("date", p.get("date").getAsString());
        o.addProperty("author", page ? "" : p.get("author").getAsString());
        JsonArray images = new JsonArray();
        if (p.has("image") && p.get("image").isJsonObject()) {
            JsonObject img = p.getAsJsonObject("image");
            String url = root + "/wp-content/uploads/" + img.get("file").getAsString();
            int w = img.get("width").getAsInt(), hgt = img.get("height").getAsInt();
            JsonObject sizes = new JsonObject();
            for (String size : new String[]{"big-thumb", "medium_large", "medium"}) {
                if ("2".equals(q.get("image_format"))) {
                    JsonObject s = new JsonObject();
                    s.addProperty("url", url);
                    s.addProperty("width", w);
                    s.addProperty("height", hgt);
                    sizes.add(size, s);
                } else {
                    JsonArray s = new JsonArray();
                    s.add(url);
                    s.add(w);
                    s.add(hgt);
                    sizes.add(size, s);
                }
            }
            images.add(sizes);
        }
        o.add("images", images);
        JsonArray cats = new JsonArray();
        for (int id : data.categoryIds(p)) {
            JsonObject c = data.category(String.valueOf(id)), pc = new JsonObject();
            pc.addProperty("category_id", id);
            pc.addProperty("name", c.get("name").getAsString());
            pc.addProperty("slug", c.get("slug").getAsString());
            cats.add(pc);
        }
        o.add("categories", cats);
        o.add("swipe", page ? null : swipe(p, q));
        o.addProperty("custom1", p.has("custom1") ? p.get("custom1").getAsString() : "");
        o.addProperty("excerpt", p.get("excerpt").getAsString());
        o.addProperty("sticky", p.get("sticky").getAsBoolean());
        return o;
    }

    /** The neighbours of a post in the list the request came from (its filters, or the categories param). */
    private JsonObject swipe(JsonObject p, Map<String, String> q) {
        Map<String, String> list = new LinkedHashMap<>(q);
        list.keySet().removeAll(List.of("post_id", "offset", "permalink"));
        List<JsonObject> ctx = data.query(list);
        int i = ctx.indexOf(p);
        if (i < 0) return null;
        JsonObject o = new JsonObject();
        o.addProperty("previous", i > 0 ? ctx.get(i - 1).get("id").getAsInt() : null);
        o.addProperty("next", i < ctx.size() - 1 ? ctx.get(i + 1).get("id").getAsInt() : null);
        return o;
    }

    // ---------------------------------------------------------------- users

    private String sign(String username) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(data.site.get("token_secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(username.toLowerCase().getBytes(StandardCharsets.UTF_8));
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            return b64.encodeToString(username.getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The active user a token was issued to, or null. */
    JsonObject userOfToken(String token) {
        int dot = token.indexOf('.');
        if (dot < 0) return null;
        String name;
        try {
            name = new String(Base64.getUrlDecoder().decode(token.substring(0, dot)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        JsonObject u = data.user(name);
        return u != null && "active".equals(u.get("status").getAsString()) && sign(u.get("username").getAsString()).equals(token) ? u : null;
    }

    private List<String> sessionCookies(JsonObject user, String token) {
        long expiry = System.currentTimeMillis() / 1000 + data.site.get("session_days").getAsLong() * 86400;
        String name = user.get("username").getAsString();
        // WordPress names its login cookie wordpress_logged_in_ followed by a per-site hash; this
        // stub sends it under the bare name wordpress_logged_in.
        return List.of("wordpress_logged_in=" + SitePages.enc(name + "|" + expiry + "|" + token) + "; Path=/; Max-Age="
                        + (expiry - System.currentTimeMillis() / 1000) + "; Secure; HttpOnly",
                "ml_user=" + SitePages.enc(name) + "; Path=/; Secure");
    }

    private Reply auth(String method, Map<String, String> q) {
        if (!"POST".equals(method)) return message(405, "Use POST to log in.");
        if (!"login".equals(q.get("action"))) return message(400, "Unknown action.");
        String username = q.getOrDefault("username", "").trim(), password = q.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) return message(400, "Please enter your username and password.");
        JsonObject u = data.user(username);
        if (u == null) return message(403, "Unknown username or e-mail address.");
        if (!u.get("password").getAsString().equals(password)) return message(403, "The password you entered for " + username + " is incorrect.");
        if (!"active".equals(u.get("status").getAsString())) return message(403, "This account is suspended. Please contact the newsroom.");
        String token = sign(u.get("username").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("message", "Logged in as " + u.get("display_name").getAsString() + ".");
        Reply r = json(200, o);
        r.headers.add(new String[]{"x-ml-validation", token});
        for (String c : sessionCookies(u, token)) r.headers.add(new String[]{"Set-Cookie", c});
        return r;
    }

    private Reply registration(String method, Map<String, String> q, String action) {
        if (!"POST".equals(method)) return html(200, pages.registration(action, null, q, null, null));
        String username = q.getOrDefault("username", "").trim(), email = q.getOrDefault("email", "").trim(), password = q.getOrDefault("password", "");
        String error = username.isEmpty() || email.isEmpty() || password.isEmpty() ? "Please fill in every field."
                : !username.matches("[A-Za-z0-9._-]{3,30}") ? "Usernames have 3 to 30 letters, digits, dots, dashes or underscores."
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Please enter a valid e-mail address."
                : password.length() < 6 ? "Passwords have at least 6 characters."
                : data.user(username) != null ? "That username is taken."
                : data.user(email) != null ? "An account with that e-mail address already exists." : null;
        if (error != null) return html(400, pages.registration(action, error, q, null, null));
        JsonObject u = new JsonObject();
        u.addProperty("username", username);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("display_name", username);
        u.addProperty("status", "active");
        data.users.add(u);
        String token = sign(username);
        List<String> cookies = sessionCookies(u, token);
        Reply r = html(200, pages.registration(action, null, q, cookies, token));
        r.headers.add(new String[]{"x-ml-validation", token});
        for (String c : cookies) r.headers.add(new String[]{"Set-Cookie", c});
        return r;
    }

    // ---------------------------------------------------------------- comments and cart

    private Reply comments(String method, Map<String, String> q, Map<String, String> h, String action) {
        JsonObject p = data.post(SiteData.parseInt(q.getOrDefault("post_id", "-1")));
        if (p == null) return html(404, pages.notFound(action));
        String posted = null;
        if ("POST".equals(method)) {
            String author = q.getOrDefault("author", "").trim(), text = q.getOrDefault("comment", "").trim();
            if (author.isEmpty() || text.isEmpty()) return html(400, pages.comments(p, h.get("x-ml-commenter"), null, action));
            JsonObject c = new JsonObject();
            c.addProperty("author", author);
            c.addProperty("date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            c.addProperty("content", text);
            data.addedComments.computeIfAbsent(p.get("id").getAsInt(), k -> new CopyOnWriteArrayList<>()).add(c);
            posted = author;
        }
        return html(200, pages.comments(p, posted != null ? posted : h.get("x-ml-commenter"), posted, action));
    }

    private Reply cart(Map<String, String> q, Map<String, String> h, String cartUrl) {
        List<Integer> items = new ArrayList<>();
        for (String c : h.getOrDefault("cookie", "").split(";\\s*")) {
            if (c.startsWith("ml_cart=")) {
                for (String id : URLDecoder.decode(c.substring(8), StandardCharsets.UTF_8).split(",")) {
                    if (SiteData.parseInt(id) > 0) items.add(SiteData.parseInt(id));
                }
            }
        }
        if ("true".equals(q.get("clear-cart"))) items.clear();
        int add = SiteData.parseInt(q.getOrDefault("add", "-1"));
        for (JsonElement e : data.site.getAsJsonArray("products")) if (e.getAsJsonObject().get("id").getAsInt() == add) items.add(add);
        Reply r = html(200, pages.cart(items, cartUrl));
        StringBuilder v = new StringBuilder();
        items.forEach(i -> v.append(v.length() > 0 ? "," : "").append(i));
        r.headers.add(new String[]{"Set-Cookie", "ml_cart=" + SitePages.enc(v.toString()) + "; Path=/; Secure"});
        return r;
    }

    /** Runs the stand-in alone: {@code java ... stubs.server.StubServer [port]} (default 8443). */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stub server at " + s.rootUrl() + PLUGINS + " (data: " + s.data.dir + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
