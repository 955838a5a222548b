/*
 * Runs the app under Robolectric from its launcher activity against the stub HTTPS server on
 * localhost:8443, and checks which screen the user ends on. Each test starts from the static state
 * of a fresh process, which setUp rebuilds by reflection. It then launches through an AppHost and
 * polls with runUntil until a predicate on the top activity holds or a time limit passes. The
 * server comes from AppHost.server() in setUp and is stopped only after the whole class. A test
 * that stops it mid-way brings it back in a finally block, so later steps and tests still reach
 * it.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ml.MassisPost.R;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.sun.net.httpserver.HttpServer;
import com.zalverel.activity.LoginActivity;
import com.zalverel.activity.OAuthActivity;
import com.zalverel.activity.OAuthSubscriptionActivity;
import com.zalverel.activity.PayWallActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.WelcomeScreenActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.ui.article.ArticleActivity;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.ui.web.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StubServer;

/** The start: from the launcher activity, on the server stand-in, to the screen the user ends on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Title of post 101; runUntilArticle looks for it in the HTML the article's WebView was given.
     */
    private static final String FIRST_POST = "Harbour bridge reopens after two years of repairs";
    /**
     * Finding this text on the home screen shows that the first list has been loaded, not just
     * that the screen is open.
     */
    private static final String LATEST_TOP = "Water prices to rise by four percent"; // sticky: first in the first list
    /**
     * A deep link to this address should open post 101, with the server asked about it through a
     * permalink query parameter.
     */
    private static final String FIRST_PERMALINK = "https://localhost:8443/2024/12/harbour-bridge-reopens-after-two-years/";
    /**
     * Reassigned whenever a test restarts the server, because tearDown and later assertions use
     * this reference.
     */
    private StubServer server;
    /**
     * Replaced on every relaunch, so the helpers below always poll the activities of the latest
     * launch.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        // With the cached config cleared, the next launch has to read the config again instead of
        // reusing one from an earlier test.
        Config.instance = null;
        // Static state a fresh process starts without: the database helper, the screens listening for pushes.
        for (String f : new String[]{"sInstance", "mDatabase"}) field(ZalverelDB.class, f).set(null, null);
        ((AtomicInteger) field(ZalverelDB.class, "mOpenCounter").get(null)).set(0);
        // Screens from an earlier test would otherwise still be registered and receive this test's
        // pushes.
        clearPushListeners();
        // A post id or URL left from an earlier notification would otherwise be followed on this
        // launch.
        OneSignalNotificationOpenedHandler.postIdToDefaultValue();
        OneSignalNotificationOpenedHandler.postUrlToDefaultValue();
        host = new AppHost();
    }

    /**
     * Opens a private field for reflection; the callers pass null as the target to get and set, so
     * it only works for static fields.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Empties the static set of screens waiting for pushes, as if the process had just started.
     */
    private static void clearPushListeners() throws Exception {
        ((Set<?>) field(OneSignalNotificationOpenedHandler.class, "listeners").get(null)).clear();
    }

    @After
    public void tearDown() {
        // Puts back the default config answer, so a variant set by one test doesn't change the
        // next test's launch.
        server.setConfigVariant(null);
        server.setConfigOverride(null);
        Config.instance = null;
        AppHost.reset();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer(); // another test class may run in another Robolectric sandbox, with its own AppHost
    }

    /**
     * Every text shown under the activity's decor view; the predicates match against this list.
     */
    private static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    /**
     * Waits up to 20 seconds for an activity of the given class that shows the exact text.
     */
    private Activity runUntilText(Class<? extends Activity> cls, String text) {
        return host.runUntil(a -> cls.isInstance(a) && texts(a).contains(text), 20000);
    }

    /** The article screen showing the post: its page (a WebView in the post's fragment) holds the post's title. */
    private Activity runUntilArticle(int id, String title) {
        // The post's fragment is tagged "f" plus its id, so post 101 is "f101". The fragment, its
        // view and the WebView data may not exist yet on early polls, so each null ends that poll
        // with false instead of failing.
        return host.runUntil(a -> {
            if (!(a instanceof ArticleActivity)) return false;
            Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("f" + id);
            WebView w = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.webView);
            return w != null && shadowOf(w).getLastLoadDataWithBaseURL() != null
                    && shadowOf(w).getLastLoadDataWithBaseURL().data.contains(title);
        }, 20000);
    }

    /**
     * The error layout must be visible and the spinner hidden, which tells the settled failure
     * apart from a load still in progress.
     */
    private static boolean errorPanelShown(Activity a) {
        return a instanceof SplashScreenActivity && a.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.splash_progress).getVisibility() != View.VISIBLE;
    }

    /** Starts the app again in the same process state (a new launch): stored preferences stay, the config is re-read. */
    private void relaunch(Intent extras) {
        // Cleared before the new host launches, so the config is read again while stored
        // preferences stay.
        Config.instance = null;
        host = new AppHost();
        host.launchApp(extras);
    }

    @Test
    public void launchReachesHomeWithTheFirstListsPosts() {
        // Cleared first so the config request found below belongs to this launch only.
        server.clearRequests();
        host.launchApp(null);
        Activity home = runUntilText(HomepageActivity.class, LATEST_TOP);
        assertTrue(texts(home).containsAll(List.of("Latest", "News", "Home")));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/ml-api/v2/config")));
        // The downloaded config is expected to be stored under "config" in the preferences.
        assertTrue(AppPreferences.getValue("config", "").contains("tabbed_navigation"));
    }

    @Test
    public void noConnectionShowsRetryThenHomeOnceTheSiteIsUp() {
        // Stopped before the launch, so the first config download fails and the splash screen
        // shows its retry panel.
        AppHost.stopServer();
        try {
            host.launchApp(null);
            Activity splash = host.runUntil(StartTest::errorPanelShown, 20000);
            assertTrue(texts(splash).contains(splash.getString(R.string.retry)));
        } finally {
            // Restarted in finally, so even a failed assertion leaves the server running for the
            // retry below and for later tests.
            server = AppHost.server();
        }
        // The retry is pressed only after the server is back, so it succeeds and leads to home.
        host.top().findViewById(R.id.btn_retry_connection).performClick();
        runUntilText(HomepageActivity.class, LATEST_TOP);
    }

    @Test
    public void welcomeScreenIsConfirmedOnce() {
        // This variant makes the server's config ask for the welcome screen.
        server.setConfigVariant("welcome");
        host.launchApp(null);
        Activity welcome = host.runUntil(WelcomeScreenActivity.class);
        WebView page = welcome.findViewById(R.id.welcome_screen_activity_web);
        assertEquals("https://localhost:8443/ml-api/v2/welcome", shadowOf(page).getLastLoadedUrl());
        welcome.findViewById(R.id.welcome_screen_activity_confirm).performClick();
        host.runUntil(HomepageActivity.class);

        relaunch(null);
        // The assertion runs on every poll, so a welcome screen shown at any point before home
        // fails the test.
        host.runUntil(a -> {
            assertFalse(a instanceof WelcomeScreenActivity);
            return a instanceof HomepageActivity;
        }, 20000);
    }

    /**
     * Simulates a tap on a push: an anonymous OSNotification carries only the given extra data,
     * and the handler is called directly with the application context.
     */
    private static void openNotification(String additionalData) throws Exception {
        JSONObject data = new JSONObject(additionalData);
        OSNotification notification = new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                return data;
            }
        };
        new OneSignalNotificationOpenedHandler(RuntimeEnvironment.getApplication())
                .notificationOpened(new OSNotificationOpenedResult(notification, null));
    }

    @Test
    public void notificationOpensItsPostOrItsUrl() throws Exception {
        // A push with post_id 101 should open that post's article; finishing it should land on
        // home.
        openNotification("{\"post_id\":101}");
        Activity article = runUntilArticle(101, FIRST_POST);
        article.finish();
        host.runUntil(HomepageActivity.class);

        // A URL push, the app not running again (its screens gone): the page opens, and once closed the config is refreshed.
        host = new AppHost();
        Config.instance = null;
        clearPushListeners();
        openNotification("{\"url\":\"https://localhost:8443/about/\"}");
        Activity web = host.runUntil(WebActivity.class);
        WebView view = web.findViewById(R.id.webview_for_component);
        assertEquals("https://localhost:8443/about/", shadowOf(view).getLastLoadedUrl());
        // Cleared just before closing the page, so the config request awaited below must come
        // after it.
        server.clearRequests();
        web.finish();
        host.runUntil(a -> a instanceof HomepageActivity
                && server.requests().stream().anyMatch(r -> r.path().equals("/ml-api/v2/config")), 20000);
    }

    @Test
    public void deepLinkOpensThePostOfThePermalink() {
        host.launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse(FIRST_PERMALINK)));
        runUntilArticle(101, FIRST_POST);
        assertTrue(server.requests().stream().anyMatch(r -> FIRST_PERMALINK.equals(r.params().get("permalink"))));

        // The site unreachable: the stored config opens home, and the link that can't be resolved leaves it there.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // With the server down, the launch has to rely on the config stored by the first half of
        // this test.
        AppHost.stopServer();
        try {
            relaunch(new Intent(Intent.ACTION_VIEW, Uri.parse(FIRST_PERMALINK)));
            host.runUntil(HomepageActivity.class);
            host.settle(1500);
        } finally {
            server = AppHost.server();
            // Restored together with the server, so the temporary handler never outlives this
            // test.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The crash list is the assertion message, so a failure shows what was thrown.
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertTrue(host.top() instanceof HomepageActivity);
    }

    @Test
    public void pluginUrlExtraTakesConfigAndPostsFromThatSite() {
        server.clearRequests();
        host.launchApp(new Intent().putExtra("plugin_url", "https://127.0.0.1:8443"));
        runUntilText(HomepageActivity.class, LATEST_TOP);
        List<StubServer.Request> api = server.requests().stream().filter(r -> r.path().startsWith("/ml-api/v2/")).toList();
        assertTrue(api.stream().anyMatch(r -> r.path().equals("/ml-api/v2/config")));
        assertTrue(api.stream().anyMatch(r -> r.path().equals("/ml-api/v2/posts")));
        // Every API request must have gone to the site from the extra, not to the default
        // localhost site.
        assertTrue(api.stream().allMatch(r -> r.headers().get("host").equals("127.0.0.1:8443")));
    }

    @Test
    public void loginTypeGateRoutesEachType() {
        // Each config login type, paired with the first screen that launch should show.
        Object[][] cases = {
                {"login", LoginActivity.class}, {"subscription", PayWallActivity.class},
                {"login_subscription", LoginActivity.class}, {"oauth", OAuthActivity.class},
                {"oauth_subscription", OAuthSubscriptionActivity.class}};
        for (Object[] c : cases) {
            AppPreferences.clearSharedPreferences();
            server.setConfigVariant((String) c[0]);
            relaunch(null);
            Class<?> expected = (Class<?>) c[1];
            // The predicate also accepts home, so a launch that skips the gate ends the wait at
            // home and then fails the check, named by its case, instead of running into the time
            // limit.
            Activity top = host.runTimedUntil(a -> a.getClass() == expected || a instanceof HomepageActivity, 20000);
            assertEquals((String) c[0], expected, top.getClass());
        }
        // A logged-in reader of a login-only site goes straight home.
        AppPreferences.clearSharedPreferences();
        server.setConfigVariant("login");
        // A stored "header" value marks a reader as logged in, so the gate should be skipped.
        AppPreferences.putValue("header", "token-of-reader");
        relaunch(null);
        host.runUntil(a -> {
            assertFalse(a instanceof LoginActivity);
            return a instanceof HomepageActivity;
        }, 20000);
    }

    @Test
    public void configDownloadErrors() throws Exception {
        // A site without the plugin (an HTML 404) and one whose plugin answers an error as JSON: no config, error panel.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 picks a free port, which is read back through getAddress().getPort() when the
        // site address is built.
        down.createContext("/", x -> {
            byte[] b = "{\"status\":\"error\",\"message\":\"Down for maintenance\"}".getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "application/json");
            x.sendResponseHeaders(503, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        down.start();
        try {
            // The first address has no plugin on the stub server; the second answers 503 with a
            // JSON error, over plain http.
            for (String site : new String[]{"https://localhost:8443/nowhere", "http://127.0.0.1:" + down.getAddress().getPort()}) {
                AppPreferences.clearSharedPreferences();
                relaunch(new Intent().putExtra("plugin_url", site));
                host.runUntil(StartTest::errorPanelShown, 20000);
                // Neither failure may leave a config stored, checked with the site as the message.
                assertEquals(site, "", AppPreferences.getValue("config", ""));
            }
        } finally {
            // Stopped in finally, so a failed case doesn't leave the extra server bound.
            down.stop(0);
        }

        // No network at all and nothing stored: the panel at once, and retry does nothing while still offline.
        AppPreferences.clearSharedPreferences();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app should show the panel without trying the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.clearRequests();
        relaunch(null);
        Activity splash = host.runUntil(StartTest::errorPanelShown, 20000);
        splash.findViewById(R.id.btn_retry_connection).performClick();
        // Gives the retry a short time to act before checking that nothing changed.
        host.settle(300);
        assertTrue(errorPanelShown(host.top()));
        // No request at all shows that the retry did not try to download while offline.
        assertTrue(server.requests().isEmpty());
    }
}
