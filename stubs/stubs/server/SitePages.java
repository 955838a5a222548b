// Stand-in: the HTML pages of the site's server stand-in (replaces the WordPress theme and the
// /ml-api/v2 plugin pages the app opens in its web views).
package stubs.server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Renders the stand-in's pages; page buttons talk to the app through window.nativeFunctions. */
final class SitePages {
    private static final String CSS = "body{font-family:sans-serif;margin:0;padding:12px;color:#222;background:#fff}"
            + "h1{font-size:1.4em}a{color:#1a5fb4}.meta{color:#666;font-size:.85em}img{max-width:100%;height:auto}"
            + ".item{display:block;border-bottom:1px solid #ddd;padding:10px 0;text-decoration:none;color:inherit}"
            + ".item img{float:left;width:96px;margin-right:10px}.item:after{content:'';display:block;clear:both}"
            + "button,.button{display:block;width:100%;margin:8px 0;padding:12px;font-size:1em;border:0;border-radius:4px;"
            + "background:#1a5fb4;color:#fff;text-align:center;text-decoration:none}.secondary{background:#888}"
            + "input,textarea{display:block;width:100%;box-sizing:border-box;margin:4px 0 10px;padding:8px}"
            + ".error{color:#b00}.comment{border-bottom:1px solid #eee;padding:6px 0}";
    private static final String BRIDGE = "<script>function app(){return window.nativeFunctions;}</script>";

    private final SiteData data;

    SitePages(SiteData data) {
        this.data = data;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String js(String s) {
        return "'" + (s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("<", "\\x3c")) + "'";
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A whole HTML document; the app inserts its styles before head's end and looks for body.mb_body. */
    static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>" + CSS + "</style>" + BRIDGE + "</head><body class=\"mb_body\">" + body + "</body></html>";
    }

    String expand(String html, String root) {
        return html.replace("{root}", root).replace("{port}", root.substring(root.lastIndexOf(':') + 1));
    }

    String categoryNames(JsonObject post) {
        StringBuilder sb = new StringBuilder();
        for (int id : data.categoryIds(post)) {
            JsonObject c = data.category(String.valueOf(id));
            if (c != null) sb.append(sb.length() > 0 ? ", " : "").append(c.get("name").getAsString());
        }
        return sb.toString();
    }

    /** The article document carried in a post's "content"; featured image left to the app's banner. */
    String article(JsonObject post, String root, boolean withImage, boolean lazy) {
        String meta = post.has("type") ? "" : "<p class=\"meta\">" + esc(post.get("date").getAsString().substring(0, 10))
                + " · " + esc(post.get("author").getAsString()) + " · " + esc(categoryNames(post)) + "</p>";
        String img = withImage && post.get("image").isJsonObject()
                ? "<p><img src=\"" + root + "/wp-content/uploads/" + post.getAsJsonObject("image").get("file").getAsString() + "\" alt=\"\"></p>" : "";
        String body = expand(post.get("body").getAsString(), root);
        if (lazy) body = body.replace("<img ", "<img loading=\"lazy\" ");
        return doc(post.get("title").getAsString(), "<article><h1>" + esc(post.get("title").getAsString()) + "</h1>" + meta + img + body + "</article>");
    }

    /** A web list of posts, each opening natively through handlePost, with an "older posts" link. */
    String list(String title, List<JsonObject> page, int total, Map<String, String> q, String root, String listUrl) {
        StringBuilder sb = new StringBuilder("<h1>").append(esc(title)).append("</h1>");
        if (page.isEmpty()) sb.append("<p>No posts found.</p>");
        String cats = q.getOrDefault("term_id", q.getOrDefault("category", ""));
        for (JsonObject p : page) {
            int id = p.get("id").getAsInt();
            sb.append("<a class=\"item\" href=\"").append(root).append(data.postPath(p)).append("\" onclick=\"if(app()){app().handlePost(")
                    .append(esc(js(String.valueOf(id)))).append(',').append(esc(js(cats))).append(");return false;}\">");
            if (p.get("image").isJsonObject()) {
                sb.append("<img src=\"").append(root).append("/wp-content/uploads/").append(p.getAsJsonObject("image").get("file").getAsString()).append("\" alt=\"\">");
            }
            sb.append("<strong>").append(esc(p.get("title").getAsString())).append("</strong><br><span class=\"meta\">")
                    .append(esc(p.get("date").getAsString().substring(0, 10))).append("</span><br>")
                    .append(esc(p.get("excerpt").getAsString())).append("</a>");
        }
        int offset = Math.max(0, SiteData.parseInt(q.getOrDefault("offset", "0")));
        if (offset + page.size() < total) {
            StringBuilder next = new StringBuilder(listUrl).append("?offset=").append(offset + page.size());
            q.forEach((k, v) -> {
                if (!"offset".equals(k)) next.append('&').append(enc(k)).append('=').append(enc(v));
            });
            sb.append("<a class=\"button\" href=\"").append(esc(next.toString())).append("\">Older posts</a>");
        }
        return doc(title, sb.toString());
    }

    String sections(String plugins) {
        StringBuilder sb = new StringBuilder("<h1>Sections</h1>");
        for (JsonObject c : data.categories) {
            int count = data.query(Map.of("term_id", c.get("id").getAsString())).size();
            sb.append("<a class=\"item\" href=\"").append(plugins).append("/list?taxonomy=category&amp;term_id=").append(c.get("id").getAsInt())
                    .append("&amp;order=DESC&amp;orderby=date\"><strong>").append(esc(c.get("name").getAsString())).append("</strong> (")
                    .append(count).append(")<br><span class=\"meta\">").append(esc(c.get("description").getAsString())).append("</span></a>");
        }
        sb.append("<h1>Pages</h1>");
        for (JsonObject p : data.pages) {
            if (p.get("parent").getAsInt() == 0) {
                sb.append("<a class=\"item\" href=\"").append(plugins).append("/page/?page_ID=").append(p.get("id").getAsInt()).append("\">")
                        .append(esc(p.get("title").getAsString())).append("</a>");
            }
        }
        return doc("Sections", sb.toString());
    }

    String page(JsonObject page, String root, String plugins) {
        StringBuilder sb = new StringBuilder("<article><h1>").append(esc(page.get("title").getAsString())).append("</h1>");
        if (page.has("image")) sb.append("<p><img src=\"").append(root).append("/wp-content/uploads/").append(page.get("image").getAsString()).append("\" alt=\"\"></p>");
        sb.append(expand(page.get("body").getAsString(), root));
        for (JsonObject child : data.pages) {
            if (child.get("parent").getAsInt() == page.get("id").getAsInt()) {
                sb.append("<a class=\"item\" href=\"").append(plugins).append("/page/?page_ID=").append(child.get("id").getAsInt()).append("\">")
                        .append(esc(child.get("title").getAsString())).append("</a>");
            }
        }
        return doc(page.get("title").getAsString(), sb.append("</article>").toString());
    }

    /** WordPress comments of a post with a form; after posting, the commenter is handed to the app. */
    String comments(JsonObject post, String commenter, String justPosted, String action) {
        StringBuilder sb = new StringBuilder("<h1>Comments</h1><p class=\"meta\">").append(esc(post.get("title").getAsString())).append("</p>");
        List<JsonObject> all = data.comments(post.get("id").getAsInt());
        if (all.isEmpty()) sb.append("<p>No comments yet. Be the first.</p>");
        for (JsonObject c : all) {
            sb.append("<div class=\"comment\"><strong>").append(esc(c.get("author").getAsString())).append("</strong> <span class=\"meta\">")
                    .append(esc(c.get("date").getAsString())).append("</span><p>").append(esc(c.get("content").getAsString())).append("</p></div>");
        }
        String name = commenter == null ? "" : commenter.split("\\|")[0];
        sb.append("<form method=\"post\" action=\"").append(esc(action)).append("\"><input type=\"hidden\" name=\"post_id\" value=\"")
                .append(post.get("id").getAsInt()).append("\"><label>Name<input name=\"author\" value=\"").append(esc(name))
                .append("\" required></label><label>Comment<textarea name=\"comment\" required></textarea></label><button type=\"submit\">Post comment</button></form>");
        if (justPosted != null) sb.append("<script>if(app()){app().setMLCommenter(").append(js(justPosted)).append(");}</script>");
        return doc("Comments", sb.toString());
    }

    /**
     * The Disqus embed normally builds the thread in the browser with Disqus's own script, keyed
     * by the shortname; this stub loads no script and renders the post's stored site comments as
     * static HTML, and the shortname only appears as text and a data attribute.
     */
    String disqus(String shortname, JsonObject post) {
        StringBuilder sb = new StringBuilder("<div id=\"disqus_thread\" data-shortname=\"").append(esc(shortname)).append("\"><h1>")
                .append(data.comments(post.get("id").getAsInt()).size()).append(" comments</h1><p class=\"meta\">").append(esc(shortname))
                .append(" · ").append(esc(post.get("title").getAsString())).append("</p>");
        for (JsonObject c : data.comments(post.get("id").getAsInt())) {
            sb.append("<div class=\"comment\"><strong>").append(esc(c.get("author").getAsString())).append("</strong><p>")
                    .append(esc(c.get("content").getAsString())).append("</p></div>");
        }
        return doc("Disqus comments", sb.append("</div>").toString());
    }

    /** The cart held in the ml_cart cookie; syncs its count to the app, checkout goes through the app. */
    String cart(List<Integer> items, String cartUrl) {
        StringBuilder sb = new StringBuilder("<h1>Your cart</h1>");
        double total = 0;
        for (JsonObject p : products()) {
            long n = items.stream().filter(i -> i == p.get("id").getAsInt()).count();
            if (n > 0) {
                sb.append("<div class=\"comment\">").append(n).append(" × ").append(esc(p.get("name").getAsString())).append("</div>");
                total += n * p.get("price").getAsDouble();
            }
        }
        if (items.isEmpty()) sb.append("<p>Your cart is empty.</p>");
        else sb.append(String.format(java.util.Locale.ROOT, "<p><strong>Total: %.2f</strong></p>", total))
                .append("<button onclick=\"if(app()){app().startCheckout();}\">Checkout</button>")
                .append("<a class=\"button secondary\" href=\"").append(cartUrl).append("?clear-cart=true\">Empty cart</a>");
        sb.append("<h1>Shop</h1>");
        for (JsonObject p : products()) {
            sb.append("<a class=\"item\" href=\"").append(cartUrl).append("?add=").append(p.get("id").getAsInt()).append("\">")
                    .append(esc(p.get("name").getAsString())).append(String.format(java.util.Locale.ROOT, " – %.2f (add)", p.get("price").getAsDouble())).append("</a>");
        }
        sb.append("<script>if(app()){app().syncCart(").append(items.size()).append(");}</script>");
        return doc("Cart", sb.toString());
    }

    private List<JsonObject> products() {
        List<JsonObject> list = new java.util.ArrayList<>();
        data.site.getAsJsonArray("products").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** The paywall: buy through Play (in_app_purchase with the configured product id), restore, log in or close. */
    String subscription(String purchaseId, boolean subscribed, boolean loginOffered) {
        JsonObject s = data.site.getAsJsonObject("subscription");
        StringBuilder sb = new StringBuilder("<h1>").append(esc(s.get("title").getAsString())).append("</h1><ul>");
        s.getAsJsonArray("perks").forEach(e -> sb.append("<li>").append(esc(e.getAsString())).append("</li>"));
        sb.append("</ul><p><strong>").append(esc(s.get("price").getAsString())).append("</strong></p>");
        if (subscribed) {
            sb.append("<p>You are subscribed. Thank you!</p>");
        } else {
            sb.append("<button id=\"subscribe\" onclick=\"if(app()){app().handleButton('in_app_purchase',").append(esc(js(purchaseId)))
                    .append(",location.href,'false');}\">Subscribe</button><button id=\"subscribe_register\" onclick=\"if(app()){app().handleButton('in_app_purchase',")
                    .append(esc(js(purchaseId))).append(",location.href,'true');}\">Subscribe and create an account</button>")
                    .append("<button id=\"restore\" class=\"secondary\" onclick=\"if(app()){app().handleButton('restore_purchase','','');}\">Restore purchase</button>");
        }
        if (loginOffered) sb.append("<button id=\"login\" class=\"secondary\" onclick=\"if(app()){app().handleButton('login','','');}\">I already have an account</button>");
        sb.append("<button id=\"close\" class=\"secondary\" onclick=\"if(app()){app().handleButton('close_screen','','');}\">Not now</button>");
        return doc(s.get("title").getAsString(), sb.toString());
    }

    /** The registration form; a created account is handed to the app with handleAction("login", cookies, token). */
    String registration(String action, String error, Map<String, String> form, List<String> cookies, String token) {
        StringBuilder sb = new StringBuilder("<h1>Create an account</h1>");
        if (token != null) {
            StringBuilder arr = new StringBuilder("[");
            for (String c : cookies) arr.append(arr.length() > 1 ? "," : "").append(js(c));
            sb.append("<p>Welcome, ").append(esc(form.get("username"))).append("! Your account is ready.</p>")
                    .append("<script>if(app()){app().handleAction('login',").append(arr).append("],").append(js(token)).append(");}</script>")
                    .append("<button onclick=\"if(app()){app().handleButton('close_screen','','');}\">Continue</button>");
            return doc("Account created", sb.toString());
        }
        if (error != null) sb.append("<p class=\"error\">").append(esc(error)).append("</p>");
        sb.append("<form method=\"post\" action=\"").append(esc(action)).append("\">");
        for (String f : new String[]{"username", "email", "password"}) {
            sb.append("<label>").append(Character.toUpperCase(f.charAt(0))).append(f.substring(1)).append("<input name=\"").append(f)
                    .append("\" type=\"").append(f.equals("password") ? "password" : f.equals("email") ? "email" : "text")
                    .append("\" value=\"").append(f.equals("password") ? "" : esc(form.getOrDefault(f, ""))).append("\" required></label>");
        }
        sb.append("<button type=\"submit\">Register</button></form><button class=\"secondary\" onclick=\"if(app()){app().handleButton('close_screen','','');}\">Cancel</button>");
        return doc("Create an account", sb.toString());
    }

    String welcome() {
        JsonObject w = data.site.getAsJsonObject("welcome");
        return doc(w.get("title").getAsString(), "<h1>" + esc(w.get("title").getAsString()) + "</h1><p>" + esc(w.get("text").getAsString()) + "</p>");
    }

    String notFound(String path) {
        return doc("Not found", "<h1>Page not found</h1><p>Nothing lives at " + esc(path) + ".</p>");
    }
}
