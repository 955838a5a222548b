// Stand-in: the content side of the site's server stand-in (replaces the WordPress site and its
// /ml-api/v2 plugin). Reads stubs/server/data/*.json and answers the post queries the app makes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Posts, categories, pages and users of the stand-in site, with the queries of the posts API. */
final class SiteData {
    final Path dir;
    final JsonObject site;
    final List<JsonObject> posts = new ArrayList<>(), categories = new ArrayList<>(), pages = new ArrayList<>();
    final List<JsonObject> users = new CopyOnWriteArrayList<>();
    final Map<Integer, List<JsonObject>> addedComments = new ConcurrentHashMap<>();

    SiteData(Path dir) throws IOException {
        this.dir = dir;
        site = read("site.json").getAsJsonObject();
        read("posts.json").getAsJsonArray().forEach(e -> posts.add(e.getAsJsonObject()));
        read("categories.json").getAsJsonArray().forEach(e -> categories.add(e.getAsJsonObject()));
        read("pages.json").getAsJsonArray().forEach(e -> pages.add(e.getAsJsonObject()));
        read("users.json").getAsJsonArray().forEach(e -> users.add(e.getAsJsonObject()));
    }

    JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8));
    }

    int pageSize() {
        return site.get("posts_per_page").getAsInt();
    }

    JsonObject post(int id) {
        return posts.stream().filter(p -> p.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    JsonObject page(int id) {
        return pages.stream().filter(p -> p.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    JsonObject category(String idOrSlug) {
        return categories.stream().filter(c -> c.get("id").getAsString().equals(idOrSlug)
                || c.get("slug").getAsString().equalsIgnoreCase(idOrSlug)).findFirst().orElse(null);
    }

    JsonObject user(String nameOrEmail) {
        return users.stream().filter(u -> u.get("username").getAsString().equalsIgnoreCase(nameOrEmail)
                || u.get("email").getAsString().equalsIgnoreCase(nameOrEmail)).findFirst().orElse(null);
    }

    List<Integer> categoryIds(JsonObject post) {
        List<Integer> ids = new ArrayList<>();
        post.getAsJsonArray("categories").forEach(e -> ids.add(e.getAsInt()));
        return ids;
    }

    List<JsonObject> comments(int postId) {
        List<JsonObject> all = new ArrayList<>();
        JsonObject post = post(postId);
        if (post != null) post.getAsJsonArray("comments").forEach(e -> all.add(e.getAsJsonObject()));
        all.addAll(addedComments.getOrDefault(postId, List.of()));
        return all;
    }

    /** Path part of a permalink, e.g. "/2024/12/slug/". */
    String postPath(JsonObject post) {
        String date = post.get("date").getAsString();
        return "/" + date.substring(0, 4) + "/" + date.substring(5, 7) + "/" + post.get("slug").getAsString() + "/";
    }

    String pagePath(JsonObject page) {
        int parent = page.get("parent").getAsInt();
        return (parent > 0 ? pagePath(page(parent)) : "/") + page.get("slug").getAsString() + "/";
    }

    static String text(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * The posts matching the query parameters of the posts/list calls: post_id, post_ids,
     * category / term_id / categories, search (title and text), sorted by orderby/order with sticky
     * posts first on unfiltered lists.
     */
    List<JsonObject> query(Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>(posts);
        if (q.containsKey("post_id")) {
            int id = parseInt(q.get("post_id"));
            found.removeIf(p -> p.get("id").getAsInt() != id);
            return found;
        }
        if (q.containsKey("post_ids")) {
            Set<Integer> ids = Arrays.stream(q.get("post_ids").split(",")).map(String::trim)
                    .filter(s -> !s.isEmpty()).map(SiteData::parseInt).collect(Collectors.toSet());
            found.removeIf(p -> !ids.contains(p.get("id").getAsInt()));
        }
        String cat = q.getOrDefault("term_id", q.getOrDefault("category", q.get("categories")));
        if (cat != null && !cat.isEmpty()) {
            Set<Integer> cats = Arrays.stream(cat.split(",")).map(this::category).filter(c -> c != null)
                    .map(c -> c.get("id").getAsInt()).collect(Collectors.toSet());
            found.removeIf(p -> categoryIds(p).stream().noneMatch(cats::contains));
        }
        String search = q.get("search");
        if (search != null && !search.trim().isEmpty()) {
            String s = search.trim().toLowerCase(Locale.ROOT);
            found.removeIf(p -> !(p.get("title").getAsString() + " " + text(p.get("body").getAsString()))
                    .toLowerCase(Locale.ROOT).contains(s));
        }
        String orderBy = q.getOrDefault("orderby", "date");
        Comparator<JsonObject> order = "title".equals(orderBy)
                ? Comparator.comparing(p -> p.get("title").getAsString())
                : "id".equalsIgnoreCase(orderBy) ? Comparator.comparingInt(p -> p.get("id").getAsInt())
                : Comparator.comparing(p -> p.get("date").getAsString());
        if (!"ASC".equalsIgnoreCase(q.get("order"))) order = order.reversed();
        if (cat == null && search == null && !q.containsKey("post_ids")) {
            order = Comparator.<JsonObject, Boolean>comparing(p -> !p.get("sticky").getAsBoolean()).thenComparing(order);
        }
        found.sort(order);
        return found;
    }

    /** One page of a result, from the offset parameter. */
    List<JsonObject> page(List<JsonObject> all, Map<String, String> q) {
        int offset = Math.max(0, parseInt(q.getOrDefault("offset", "0")));
        return offset >= all.size() ? List.of() : all.subList(offset, Math.min(all.size(), offset + pageSize()));
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Posts found at a permalink: a post, a page (as post_type "page") or a category archive. */
    List<JsonObject> byPermalink(String permalink, Map<String, String> q) {
        java.net.URI uri;
        try {
            uri = java.net.URI.create(permalink.trim());
        } catch (IllegalArgumentException e) {
            return List.of();
        }
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        for (String pair : query.split("&")) {
            if (pair.startsWith("p=") && post(parseInt(pair.substring(2))) != null) return List.of(post(parseInt(pair.substring(2))));
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        String norm = path.endsWith("/") ? path : path + "/";
        for (JsonObject p : posts) if (postPath(p).equalsIgnoreCase(norm)) return List.of(p);
        for (JsonObject p : pages) if (pagePath(p).equalsIgnoreCase(norm)) return List.of(asPost(p));
        if (norm.startsWith("/category/")) {
            String[] parts = norm.split("/");
            JsonObject c = category(parts[parts.length - 1]);
            if (c != null) {
                q.put("term_id", c.get("id").getAsString());
                return page(query(q), q);
            }
        }
        return List.of();
    }

    /** A page in the shape of a post, for the permalink lookup. */
    JsonObject asPost(JsonObject page) {
        JsonObject p = page.deepCopy();
        // Every page gets the same fixed date here, and below a fixed 600 by 400 image size
        // whatever the file. WordPress keeps each page's own publish date and an image's real
        // dimensions.
        p.addProperty("date", "2024-01-01 09:00:00");
        p.add("categories", new JsonArray());
        p.add("comments", new JsonArray());
        p.addProperty("type", "page");
        p.addProperty("excerpt", text(page.get("body").getAsString()));
        p.addProperty("sticky", false);
        if (page.has("image")) {
            JsonObject img = new JsonObject();
            img.addProperty("file", page.get("image").getAsString());
            img.addProperty("width", 600);
            img.addProperty("height", 400);
            p.add("image", img);
        }
        return p;
    }
}
