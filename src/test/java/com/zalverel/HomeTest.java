/*
 * Drives the app's home screen under Robolectric against the local StubServer. Each UI test picks
 * a config variant, launches the app through AppHost and waits for HomepageActivity. It then finds
 * bottom-tab fragments by their index tags ("0" to "4", or a variant name such as "horizontal")
 * and the pages of their view pagers by the ViewPager adapter tag, and inspects lists, WebViews
 * and recorded requests. The page, list and count helpers tolerate nulls, so wait predicates can
 * poll before views exist. The tests after the rules divider call the posts loader task, the
 * database functions and the fragment factory directly. setUp and tearDown clear static config and
 * database state so each test starts as a fresh process would.
 */
package com.zalverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ml.MassisPost.R;
import com.zalverel.activity.NativeActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.models.Post;
import com.zalverel.models.PostListItem;
import com.zalverel.sqlite.PostOpenCountTable;
import com.zalverel.sqlite.UrlCacheTable;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.tasks.PostsLoaderCallback;
import com.zalverel.tasks.PostsLoaderTask;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.ui.article.ArticleActivity;
import com.zalverel.ui.endpoint.NativeEndpointFragment;
import com.zalverel.ui.endpoint.WebEndpointFragment;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.ui.settings.SettingsFragment;
import com.zalverel.ui.web.WebActivity;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import ru.nikartm.support.ImageBadgeView;
import stubs.server.StubServer;

/** The home screen: tabs, swipeable tabs, drawer, native and web lists, favourites, offline, cart. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Base of the plugin API on the stub server; CULTURE is the exact URL the Culture tab's
     * WebView is expected to load, query order included.
     */
    static final String PLUGINS = "https://localhost:8443/ml-api/v2";
    static final String CULTURE = PLUGINS + "/list?taxonomy=category&term_id=6&order=DESC&orderby=date";
    /**
     * One host per test instance; it launches the app, waits on activities and records intents
     * that leave the app.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The returned server is discarded; only the call is needed before the config cache below
        // is cleared.
        AppHost.server();
        // Config.instance is the cached config; clearing it makes the next Config access rebuild
        // it rather than reuse a previous test's config.
        Config.instance = null;
        // The database helper and its open count are static: a fresh process starts with none.
        for (String f : new String[]{"sInstance", "mDatabase"}) field(ZalverelDB.class, f).set(null, null);
        ((AtomicInteger) field(ZalverelDB.class, "mOpenCounter").get(null)).set(0);
    }

    /**
     * Variant and override go back to null so the next test gets the default config, and the
     * config cache is cleared after them so nothing built from this test's config survives.
     */
    @After
    public void tearDown() {
        AppHost.server().setConfigVariant(null); // restarts the stand-in if a test stopped it
        AppHost.server().setConfigOverride(null);
        Config.instance = null;
        AppHost.reset();
    }

    /**
     * Reflection helper for the private static fields of the database helper and the listener
     * inside SwipeRefreshLayout; a wrong name throws NoSuchFieldException.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * The variant must be set before launchApp because the app reads its config during launch;
     * null selects the default config. Returns once HomepageActivity is the activity runUntil
     * waits for.
     */
    private HomepageActivity home(String variant) {
        AppHost.server().setConfigVariant(variant);
        host.launchApp(null);
        return (HomepageActivity) host.runUntil(HomepageActivity.class);
    }

    /**
     * Bottom-tab fragments are added under their position as a string tag; returns null when that
     * tab's fragment has not been added yet.
     */
    private static Fragment tag(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The page at pos of a WildcardFragment's pager. */
    private static Fragment page(Fragment wildcard, int pos) {
        // A ViewPager fragment adapter tags each page "android:switcher:<pager id>:<position>", so
        // this finds a page only after the adapter has created it and returns null before then.
        // wildcard must be non-null and have a view, or requireView throws.
        ViewPager vp = wildcard.requireView().findViewById(R.id.viewPager);
        return wildcard.getChildFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + pos);
    }

    /**
     * Null for a missing fragment or a fragment without a view, so count(list(page(...))) can be
     * polled while the page is still being built.
     */
    private static RecyclerView list(Fragment f) {
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.nativeList);
    }

    /**
     * Counts adapter items, not laid-out rows; 0 when there is no list or no adapter yet.
     */
    private static int count(RecyclerView r) {
        return r == null || r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    /** The Latest list of the Home tab, once its first page is in. */
    private RecyclerView latest(Activity a) {
        // The predicate looks the list up again from the current activity on every poll, because
        // the page fragment may not exist on the first tries; the final lookup uses the activity
        // passed in.
        host.runUntil(x -> count(list(page(tag(x, "0"), 0))) > 0, 15000);
        return list(page(tag(a, "0"), 0));
    }

    /**
     * Titles in menu order, so assertions on the returned list also check ordering.
     */
    private static List<String> titles(Menu m) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) t.add(m.getItem(i).getTitle().toString());
        return t;
    }

    private void tapTab(Activity a, int index) {
        // The bar's first child is the menu view, and its children are the item views in menu
        // order; performClick goes through the same listener as a user's tap. The wait then holds
        // until the fragment tagged with that index is visible.
        BottomNavigationView bar = a.findViewById(R.id.bottomNavigation);
        ((BottomNavigationMenuView) bar.getChildAt(0)).getChildAt(index).performClick();
        host.runUntil(x -> tag(x, String.valueOf(index)).isVisible(), 5000);
    }

    /** What SwipeRefreshLayout does once the pull gesture is released. */
    private static void pullToRefresh(RecyclerView r) throws Exception {
        // The RecyclerView's direct parent must be the SwipeRefreshLayout, or the cast fails. The
        // refresh indicator is set first, and the private listener is called next, so callers can
        // wait for isRefreshing() to turn false as the sign that the reload finished.
        SwipeRefreshLayout s = (SwipeRefreshLayout) r.getParent();
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(s)).onRefresh();
    }

    /**
     * child indexes the laid-out children, not adapter positions, so the row must be on screen.
     * Child left and top are in the RecyclerView's coordinates, which is what its
     * dispatchTouchEvent expects. A DOWN and an UP 50 ms apart at the row's centre make a tap the
     * item touch handling treats as a click.
     */
    private static void tapRow(RecyclerView r, int child) {
        View row = r.getChildAt(child);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Keeps only list-page requests to /posts; requests with a post_id parameter load a single
     * article and are left out.
     */
    private static List<StubServer.Request> postsRequests() {
        return AppHost.server().requests().stream().filter(q -> q.path().equals("/ml-api/v2/posts")
                && !q.params().containsKey("post_id")).collect(Collectors.toList()); // list pages, not articles
    }

    /**
     * Opens the URL cache table, reads it and closes it again, so nothing stays open between
     * polls; null means the URL has nothing stored.
     */
    private static String cached(String url) {
        UrlCacheTable t = new UrlCacheTable();
        t.open();
        String c = t.getContent(url);
        UrlCacheTable.close();
        return c;
    }

    /**
     * The WebView inside a web endpoint fragment; the fragment must already have a view.
     */
    private static WebView webView(Fragment f) {
        return f.requireView().findViewById(R.id.webView);
    }

    /**
     * Default config: five bottom tabs with the first selected. The wait holds until the icons of
     * the first and last item are set, after which the Home tab and its inner tabs are checked.
     * Each tap then hides the previous tab's fragment rather than removing it.
     */
    @Test
    public void bottomTabs() {
        HomepageActivity a = home(null);
        BottomNavigationView bar = a.findViewById(R.id.bottomNavigation);
        assertEquals(List.of("Home", "Culture", "Sections", "Favourites", "Settings"), titles(bar.getMenu()));
        assertEquals(bar.getMenu().getItem(0).getItemId(), bar.getSelectedItemId());
        host.runUntil(x -> titles(bar.getMenu()).size() == 5 && bar.getMenu().getItem(4).getIcon() != null
                && bar.getMenu().getItem(0).getIcon() != null, 10000);
        assertTrue(tag(a, "0").isVisible());
        assertEquals(List.of("Latest", "News", "Science", "Sport"), tabTitles(tag(a, "0")));

        tapTab(a, 1);
        assertTrue(tag(a, "0").isHidden());
        assertEquals(bar.getMenu().getItem(1).getItemId(), bar.getSelectedItemId());
        // The Culture tab is a web list, so its WebView is expected to have loaded the CULTURE URL
        // as soon as it is shown.
        assertEquals(CULTURE, shadowOf(webView(tag(a, "1"))).getLastLoadedUrl());
        tapTab(a, 2);
        assertEquals(PLUGINS + "/sections", shadowOf(webView(tag(a, "2"))).getLastLoadedUrl());
        tapTab(a, 3);
        assertTrue(tag(a, "3") instanceof NativeEndpointFragment);
        // The database starts empty in every test, so the Favourites tab has nothing to list and
        // shows its error layout.
        assertEquals(View.VISIBLE, tag(a, "3").requireView().findViewById(R.id.errorLayout).getVisibility());
        tapTab(a, 4);
        assertTrue(tag(a, "4") instanceof SettingsFragment);
        assertTrue(tag(a, "3").isHidden());
    }

    /**
     * Replaces the tabs with three types, none of them a list, to check that switching between
     * tabs still works when no tab loads posts.
     */
    @Test
    public void tabsWithoutAList() {
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (String type : new String[]{"sections", "favorites", "settings"})
            tabs.add(Map.of("enabled", true, "type", type, "label", type, "icon_url", "{root}/wp-content/uploads/icons/" + type + ".png"));
        // The override is applied when the app next reads its config, so it must be set before
        // home() launches the app.
        AppHost.server().setConfigOverride(Map.of("tabbed_navigation", Map.of("tabs", tabs)));
        HomepageActivity a = home(null); // no tab is shown first
        tapTab(a, 1);
        tapTab(a, 2);
        // After moving from tab 1 to tab 2, the previous tab's fragment is hidden.
        assertTrue(tag(a, "1").isHidden());
    }

    /**
     * Tab labels of a wildcard fragment's TabLayout in order; the fragment must have a view.
     */
    private static List<String> tabTitles(Fragment wildcard) {
        TabLayout tabs = wildcard.requireView().findViewById(R.id.slidingTabs);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) t.add(tabs.getTabAt(i).getText().toString());
        return t;
    }

    /**
     * The "horizontal" variant puts the tabbed fragment under the tag "horizontal" and adds About
     * us as a fifth tab.
     */
    @Test
    public void swipeableTabs() {
        HomepageActivity a = home("horizontal");
        Fragment w = tag(a, "horizontal");
        assertEquals(List.of("Latest", "News", "Technology", "Sport", "About us"), tabTitles(w));
        // The first tab loads one page of 10 posts.
        host.runUntil(x -> count(list(page(w, 0))) == 10, 15000);
        assertEquals(0, count(list(page(w, 1)))); // a tab loads when it is first shown

        ViewPager vp = w.requireView().findViewById(R.id.viewPager);
        vp.setCurrentItem(1); // the swipe
        host.runUntil(x -> count(list(page(w, 1))) > 0, 15000);
        assertEquals(1, ((TabLayout) w.requireView().findViewById(R.id.slidingTabs)).getSelectedTabPosition());
        assertEquals(8, count(list(page(w, 1)))); // category 3 has 8 posts
        assertEquals("Harbour bridge reopens after two years of repairs", AppHost.texts(list(page(w, 1))).get(0));

        // Position 4 is About us, a page type, so the pager creates a WebEndpointFragment there;
        // the wait holds until that page exists and its WebView has loaded something.
        vp.setCurrentItem(4);
        host.runUntil(x -> page(w, 4) instanceof WebEndpointFragment
                && shadowOf(webView(page(w, 4))).getLastLoadedUrl() != null, 5000);
        assertEquals(PLUGINS + "/page/?page_ID=2", shadowOf(webView(page(w, 4))).getLastLoadedUrl());
    }

    @Test
    public void drawer() {
        // The "drawer" variant uses a navigation drawer instead of bottom tabs; clicking the home
        // menu item is what the toolbar's navigation button sends.
        HomepageActivity a = home("drawer");
        DrawerLayout d = a.findViewById(R.id.drawerLayout);
        shadowOf(a).clickMenuItem(android.R.id.home);
        host.runUntil(x -> { // the drawer slides open over some frames
            // Idling the main looper for 50 ms moves the animation clock forward, and
            // computeScroll lets the drawer's drag helper apply that step; without both the drawer
            // stays closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            d.computeScroll();
            return d.isDrawerOpen(GravityCompat.START);
        }, 5000);
        MenuBuilder menu = (MenuBuilder) ((NavigationView) a.findViewById(R.id.navigationView)).getMenu();
        // The menu is flat: category lists, a page, a single post, favourites, search, shop, an
        // outside link, account entries and settings, in this order.
        assertEquals(List.of("Home", "News", "Technology", "Culture", "About us", "Harbour bridge reopens", "Favourites",
                "Search", "Shop", "Our website", "Log in", "Create an account", "Settings"), titles(menu));

        // Item 1 is News, a category list, which opens in its own NativeActivity titled after the
        // item. The wait holds until that activity's list has items.
        menu.performItemAction(menu.getItem(1), 0);
        NativeActivity news = (NativeActivity) host.runUntil(x -> x instanceof NativeActivity
                && count(x.findViewById(R.id.nativeList)) > 0, 15000);
        assertEquals("News", news.getTitle().toString());
        assertEquals(8, count(news.findViewById(R.id.nativeList))); // category 3
        // Finishing each opened activity keeps HomepageActivity underneath as the starting point
        // for the next drawer item.
        news.finish();

        // Item 4 is About us, a page, which opens a WebActivity loading the same page URL as the
        // swipeable-tab case.
        menu.performItemAction(menu.getItem(4), 0);
        WebActivity about = (WebActivity) host.runUntil(WebActivity.class);
        assertEquals(PLUGINS + "/page/?page_ID=2", shadowOf((WebView) about.findViewById(R.id.webview_for_component)).getLastLoadedUrl());
        about.finish();

        // Item 9 is Our website, an outside link; it leaves the app, so the intent is read from
        // host.outside rather than from an activity.
        menu.performItemAction(menu.getItem(9), 0);
        host.runUntil(x -> !host.outside.isEmpty(), 5000);
        assertEquals("https://localhost:8443/", host.outside.get(0).getDataString());
    }

    @Test
    public void nativeList() throws Exception {
        HomepageActivity a = home(null);
        // The Latest list holds exactly one page of 10 posts.
        RecyclerView r = latest(a);
        assertEquals(10, count(r));
        List<String> shown = AppHost.texts(r);
        assertEquals("Water prices to rise by four percent", shown.get(0)); // the sticky post first
        // Each row shows title, excerpt and date, so the second and third texts are the first
        // row's excerpt and date.
        assertEquals("The regional water company will raise prices by four percent from April, citing the cost of new treatment works.", shown.get(1));
        assertEquals("November 19, 2024", shown.get(2));
        // The first post has an image, so its row shows the image view.
        assertEquals(View.VISIBLE, r.getChildAt(0).findViewById(R.id.img_art).getVisibility());

        // The request log is cleared so that only the refresh's own requests are counted.
        AppHost.server().clearRequests();
        pullToRefresh(r);
        host.runUntil(x -> !((SwipeRefreshLayout) r.getParent()).isRefreshing(), 10000);
        assertEquals(10, count(r));
        // A refresh reloads only the first page: one /posts request without an offset parameter.
        assertEquals(1, postsRequests().size());
        assertNull(postsRequests().get(0).params().get("offset"));

        // The log is cleared again so only the next-page request is counted.
        AppHost.server().clearRequests();
        r.scrollToPosition(9);
        // Idling lets the RecyclerView lay out and report the scroll, which starts the next-page
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        r.scrollBy(0, -5); // more scroll events at the end while the page loads
        r.scrollBy(0, 5);
        // The second page brings the count from 10 to 20; settle(300) then lets any extra requests
        // arrive before counting them.
        host.runUntil(x -> count(r) == 20, 10000);
        host.settle(300);
        assertEquals(1, postsRequests().size());
        // Exactly one request, with offset 10, the size of the first page, so repeated end-of-list
        // scrolls during a load do not start another.
        assertEquals("10", postsRequests().get(0).params().get("offset"));

        // Back at the top, the first row is on screen again for tapRow.
        r.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(r, 0);
        ArticleActivity article = (ArticleActivity) host.runUntil(ArticleActivity.class);
        // Tapping the first row opens the sticky post, whose id is 105.
        assertEquals(105, article.getOptions().getId());
    }

    @Test
    public void webList() {
        HomepageActivity a = home(null);
        tapTab(a, 1);
        WebView w = webView(tag(a, "1"));
        assertEquals(CULTURE, shadowOf(w).getLastLoadedUrl());
        // The WebView is loaded with the app's own headers: the platform name and the subscription
        // state, which is false with no purchase made.
        assertEquals("Android", shadowOf(w).getLastAdditionalHttpHeaders().get("x-ml-platform"));
        assertEquals("false", shadowOf(w).getLastAdditionalHttpHeaders().get("x-ml-is-user-subscribed"));
        View progress = tag(a, "1").requireView().findViewById(R.id.progressLayout);
        // The progress layout stays up until the page reports it is drawn.
        assertEquals(View.VISIBLE, progress.getVisibility());

        shadowOf(w).getWebViewClient().onPageCommitVisible(w, CULTURE); // the page is drawn
        // Once the page is drawn, the progress layout goes away and the page's HTML is written to
        // the URL cache.
        host.runUntil(x -> progress.getVisibility() == View.GONE && cached(CULTURE) != null, 10000);
        assertTrue(cached(CULTURE).contains("<h1>Culture</h1>"));
        // a link the page's script marked as opening in a new window goes where the plain link goes
        shadowOf(w).getWebViewClient().onPageFinished(w, CULTURE);
        // An address on another host than the app's root.
        String outside = "https://127.0.0.1:8443/partners/harbour-trust/";
        // The "external:" prefix marks a link for outside opening; the intent must carry the plain
        // URL without the prefix.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "external:" + outside);
        host.runUntil(x -> host.outside.stream().anyMatch(i -> outside.equals(i.getDataString())), 10000);
        // A link whose query has a parameter without a value is fetched from its own address.
        assertTrue(DatabaseFunctions.getCustomLinkContent(CULTURE + "&amp").contains("<h1>Culture</h1>"));
    }

    @Test
    public void favourites() {
        HomepageActivity a = home(null);
        // Opens the first Latest row, the sticky post, and marks it as a favourite from the
        // article's menu.
        tapRow(latest(a), 0);
        ArticleActivity article = (ArticleActivity) host.runUntil(ArticleActivity.class);
        host.runUntil(x -> x.findViewById(R.id.action_favorite) != null, 15000).findViewById(R.id.action_favorite).performClick();
        article.finish();
        // Waits for HomepageActivity to be back on top before switching tabs.
        host.runUntil(HomepageActivity.class);

        tapTab(a, 3);
        RecyclerView favs = list(tag(a, "3"));
        // The favourites list reloads when its tab is shown and holds the one marked post.
        host.runUntil(x -> count(favs) == 1, 5000);
        assertEquals("Water prices to rise by four percent", AppHost.texts(favs).get(0));

        // Opening the favourite starts a new ArticleActivity, told apart from the first one by
        // identity; clicking the action again takes the post back out of favourites.
        tapRow(favs, 0);
        host.runUntil(x -> x instanceof ArticleActivity && x != article && x.findViewById(R.id.action_favorite) != null, 15000)
                .findViewById(R.id.action_favorite).performClick();
        host.top().finish();
        // After returning home, the favourites list empties and its error layout shows again.
        host.runUntil(x -> x == a && count(favs) == 0, 5000);
        assertEquals(View.VISIBLE, tag(a, "3").requireView().findViewById(R.id.errorLayout).getVisibility());
    }

    @Test
    public void offline() throws Exception {
        HomepageActivity a = home(null);
        RecyclerView r = latest(a);
        List<String> online = AppHost.texts(r);
        // The Culture WebView is used without showing its tab, so that its page is cached while
        // the server is still reachable.
        WebView w = webView(tag(a, "1"));
        shadowOf(w).getWebViewClient().onPageCommitVisible(w, CULTURE);
        host.runUntil(x -> cached(CULTURE) != null, 10000);

        // From here every request fails to connect.
        AppHost.stopServer();
        pullToRefresh(r);
        host.runUntil(x -> !((SwipeRefreshLayout) r.getParent()).isRefreshing(), 10000);
        // The refresh fails but the list keeps the same 10 posts it showed online, in the same
        // order.
        assertEquals(10, count(r));
        assertEquals(online, AppHost.texts(r));
        ViewPager vp = tag(a, "0").requireView().findViewById(R.id.viewPager);
        vp.setCurrentItem(1); // News was never loaded: nothing stored
        host.runUntil(x -> page(tag(x, "0"), 1).requireView().findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE, 10000);
        // Pulling on News while offline with nothing stored must still end the refresh, which the
        // wait checks.
        RecyclerView news = list(page(tag(a, "0"), 1));
        pullToRefresh(news);
        host.runUntil(x -> !((SwipeRefreshLayout) news.getParent()).isRefreshing(), 10000);

        tapTab(a, 1);
        // What the WebView reports when the stand-in cannot be reached.
        shadowOf(w).getWebViewClient().onReceivedError(w, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", CULTURE);
        // Offline, the web tab falls back to loadDataWithBaseURL with the HTML cached earlier
        // instead of showing an error.
        host.runUntil(x -> shadowOf(w).getLastLoadDataWithBaseURL() != null, 10000);
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<strong>Jazz festival announces its line-up</strong>"));
        tapTab(a, 2); // never loaded: nothing stored, the error says why
        WebView sections = webView(tag(a, "2"));
        shadowOf(sections).getWebViewClient().onReceivedError(sections, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PLUGINS + "/sections");
        View error = tag(a, "2").requireView().findViewById(R.id.errorLayout);
        host.runUntil(x -> error.getVisibility() == View.VISIBLE, 10000);
        // The error text shown is the description passed to onReceivedError, unchanged.
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void cart() {
        // The "cart" variant adds a cart icon with a badge to the home toolbar.
        HomepageActivity a = home("cart");
        ImageBadgeView badge = (ImageBadgeView) host.runUntil(x -> x.findViewById(R.id.cart_menu_icon) != null, 5000)
                .findViewById(R.id.cart_menu_icon);
        // The badge starts at 0 before the cart page has reported anything.
        assertEquals(0, badge.getBadgeValue());
        ((View) badge.getParent()).performClick();
        // Clicking the icon's parent opens the cart page in a WebActivity.
        WebActivity cart = (WebActivity) host.runUntil(WebActivity.class);
        WebView w = cart.findViewById(R.id.webview_for_component);
        assertEquals(PLUGINS + "/ecommerce/cart/", shadowOf(w).getLastLoadedUrl());
        // The cart page reports its item count through the app's JavaScript interface.
        ((NativeFunctionsInterface) shadowOf(w).getJavascriptInterface("nativeFunctions")).syncCart(2);
        cart.finish();
        host.runUntil(x -> x == a, 5000);
        // The count of 2 reported by the page is on the badge once HomepageActivity is back on
        // top.
        assertEquals(2, badge.getBadgeValue());
    }

    // ---------------------------------------------------------------- rules

    private List<PostListItem> load(String endpoint, int offset) throws Exception {
        // Each callback adds one entry: the posts on success, an empty list for onNoPosts and null
        // for onLoadFailed, so the three outcomes can be told apart from the return value.
        List<List<PostListItem>> got = new ArrayList<>();
        PostsLoaderTask t = new PostsLoaderTask(new PostsLoaderCallback() {
            public void onLoadSuccessful(List<PostListItem> posts) { got.add(posts); }
            public void onNoPosts() { got.add(List.of()); }
            public void onLoadFailed() { got.add(null); }
        }, endpoint, offset);
        // get() blocks until the background work ends, with a 10 s limit; the result is delivered
        // through the main looper, so the looper is idled before the callbacks are checked.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback must have run for a single load.
        assertEquals(1, got.size());
        return got.get(0);
    }

    /**
     * Config JSON is stored in preferences and the cache cleared, so the next Config access parses
     * this JSON.
     */
    private static void config(String json) {
        AppPreferences.putValue("config", json);
        Config.instance = null;
    }

    @Test
    public void pagingOffsets() throws Exception {
        // A native config, so posts are loaded and stored by the native code path.
        config("{\"type\":\"native\"}");
        String sport = PLUGINS + "/posts?taxonomy=category&term_id=7";
        AppHost.server().clearRequests();
        assertEquals(5, load(sport, 0).size());       // category 7 has 5 posts
        assertEquals(List.of(), load(sport, 5));       // past the end: no posts
        String all = PLUGINS + "/posts";
        // The unfiltered list has 25 posts: pages of 10, 10 and 5 at offsets 0, 10 and 20.
        assertEquals(10, load(all, 0).size());
        assertEquals(10, load(all, 10).size());
        assertEquals(5, load(all, 20).size());
        // Requests that have an offset or are for category 7, in order: Sport's first page without
        // an offset (null), then offsets 5, 10 and 20. The first /posts page has neither, so it is
        // filtered out.
        assertEquals(Arrays.asList(null, "5", "10", "20"), postsRequests().stream() // not the first pages of lists still open
                .filter(q -> q.params().containsKey("offset") || "7".equals(q.params().get("term_id")))
                .map(q -> q.params().get("offset")).collect(Collectors.toList()));

        AppHost.stopServer(); // offline, the stored posts are paged with the same offsets
        // Offline, offset 0 gives 15 posts and offset 15 gives the other 10, together the 25
        // distinct ids stored while online.
        List<PostListItem> stored = new ArrayList<>(load(all, 0));
        assertEquals(15, stored.size());
        stored.addAll(load(all, 15));
        assertEquals(25, stored.stream().map(p -> p.id).distinct().count());
        // Past the stored posts, the offline load reports failure (null) rather than no posts.
        assertNull(load(all, 25));
    }

    /**
     * Builds a Post from JSON in the API's field names. The day of the date is id % 10 as one
     * digit, so ids 1 to 9 give days 01 to 09. A null image gives an empty images array.
     */
    private static Post post(int id, String image, boolean sticky) throws Exception {
        return new Post(new JSONObject("{\"post_id\":" + id + ",\"title\":\"T" + id + "\",\"content\":\"<p>c</p>\",\"permalink\":\"https://x/" + id
                + "\",\"comments-count\":2,\"post_type\":\"post\",\"date\":\"2024-05-0" + id % 10 + " 10:20:30\",\"images\":["
                + (image == null ? "" : "{\"medium_large\":{\"url\":\"" + image + "\",\"width\":600,\"height\":400}}")
                + "],\"categories\":[],\"swipe\":null,\"custom1\":\"c1\",\"excerpt\":\"e" + id + "\",\"sticky\":" + sticky + "}"));
    }

    @Test
    public void postsTableRoundTrip() throws Exception {
        config("{\"type\":\"native\"}");
        Post p1 = post(1, "https://x/1.png", true), p2 = post(2, null, false);
        // Both posts are stored under the endpoint key "E", which is also how they are read back.
        DatabaseFunctions.storePostInDb(List.of(p1, p2), "E");
        List<Post> back = DatabaseFunctions.getPostsFromDb("E");
        assertEquals(2, back.size()); // the post without an image does not drop the list
        Post b1 = back.get(0);
        assertEquals("T1", b1.getTitle());
        assertTrue(b1.sticky);
        assertFalse(back.get(1).sticky);
        // The date survives a store and read back unchanged.
        assertEquals(p1.getDate(), b1.getDate());
        assertEquals("https://x/1.png", b1.getList_images().get(0).getLargestImageUrl());
        // A post stored without images reads back with a null image list, not an empty one.
        assertNull(back.get(1).getList_images());
        // Posts stored under an endpoint read back with one category whose slug is the endpoint
        // key.
        assertEquals("E", b1.getList_categories().get(0).slug);
        assertEquals(List.of("e1", "c1", "post", "https://x/1"), List.of(b1.getExcerpt(), b1.getCustom1(), b1.type, b1.getURL()));

        DatabaseFunctions.storePostInDb(post(3, null, false), null); // a post opened alone is kept too
        assertEquals("T3", DatabaseFunctions.getPostFromDb(3).getTitle());
        // The post stored with a null endpoint is not added to the "E" list, which keeps its 2
        // posts.
        assertEquals(2, DatabaseFunctions.getPostsFromDb("E").size());

        DatabaseFunctions.addFavoritePost(9, false); // never stored: left out of the list
        // With no stored post among the favourites, the favourites list is null rather than empty.
        assertNull(DatabaseFunctions.getFavorites(RuntimeEnvironment.getApplication()));
        DatabaseFunctions.addFavoritePost(1, false);
        // Post 1 is stored, so it appears, with its image URL taken from the stored image.
        List<PostListItem> favs = DatabaseFunctions.getFavorites(RuntimeEnvironment.getApplication());
        assertEquals(1, favs.size());
        assertEquals("https://x/1.png", favs.get(0).image_url);
        DatabaseFunctions.addFavoritePost(1, true);
        // Passing true removes post 1; the id list still holds 9, since ids are kept whether or
        // not the post is stored.
        assertEquals(List.of(9), DatabaseFunctions.getFavoritesIds());
    }

    @Test
    public void postOpenCounts() {
        // Records one open each for posts 1 and 2, then closes the table before the raw SQL below
        // uses the database.
        PostOpenCountTable t = new PostOpenCountTable();
        t.open();
        t.insertItem(1);
        t.insertItem(2);
        PostOpenCountTable.close();
        // Post 1's open is moved two days back directly in the table, so counts over different
        // periods differ.
        ZalverelDB.getInstance().getWritableDatabase().execSQL( // the first open was two days ago
                "UPDATE TB_Post_Open SET timestamp = DATETIME(timestamp, '-2 day') WHERE id_post = 1");
        PostOpenCountTable.PostCount c = DatabaseFunctions.getPostOpenCount();
        // The day count sees only post 2's open (1); the week and month counts see both (2).
        assertEquals(List.of(1, 2, 2), List.of(c.getDay(), c.getWeek(), c.getMonth()));

        // A table whose database was closed under it answers nothing, and does not retry for ever.
        PostOpenCountTable opens = new PostOpenCountTable();
        // Both tables are opened and then their static close is called before they are read.
        UrlCacheTable urls = new UrlCacheTable();
        opens.open();
        urls.open();
        PostOpenCountTable.close();
        UrlCacheTable.close();
        // A closed table gives a month count of 0 and no cached content, instead of failing.
        assertEquals(0, opens.getOpenCount().getMonth());
        assertNull(urls.getContent(CULTURE));
    }

    @Test
    public void endpointTypeRouting() {
        // With a native config, only comments, link, page and post types are routed to a
        // WebEndpointFragment.
        config("{\"type\":\"native\"}");
        for (NavigationType t : NavigationType.values()) {
            boolean web = t == NavigationType.COMMENTS || t == NavigationType.LINK || t == NavigationType.PAGE || t == NavigationType.POST;
            // The type's name is the assertion message, so a failure names the type that was
            // routed wrongly.
            assertEquals(t.toString(), web, EndpointFragmentFactory.getFragment(t, PLUGINS + "/posts") instanceof WebEndpointFragment);
        }
        // With a web config every type is routed to a WebEndpointFragment.
        config("{\"type\":\"web\"}");
        for (NavigationType t : NavigationType.values())
            assertTrue(t.toString(), EndpointFragmentFactory.getFragment(t, PLUGINS + "/list") instanceof WebEndpointFragment);
    }
}
