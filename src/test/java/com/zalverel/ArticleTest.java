/*
 * Robolectric tests that drive the app from its launcher through the home screen into the article
 * screen, then check what the article page loads and what its menu, links, JavaScript bridges,
 * gallery and settings open. The server the app talks to is reached through AppHost, and tests
 * pick a config variant or override there before the app starts. Waiting is done by handing
 * host.runUntil a condition and a time limit. Intents meant for other apps are read from
 * host.outside. Config.instance, the preferences, the server settings and some static fields
 * outlive a test, so they are reset in setUp, in tearDown or by reflection inside the test that
 * needs it.
 */
package com.zalverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ml.MassisPost.R;
import com.zalverel.activity.DiscussCommentsActivity;
import com.zalverel.activity.FacebookCommentsActivity;
import com.zalverel.activity.ImagePagerActivity;
import com.zalverel.activity.PayWallActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.ui.article.ArticleActivity;
import com.zalverel.ui.article.ArticlePagerAdapter;
import com.zalverel.ui.articledetails.ArticleDetailsOptions;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.ui.settings.SettingsActivity;
import com.zalverel.ui.web.WebActivity;
import com.zalverel.utils.CartSettings;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.Utils;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.ZalverelWebViewClient;
import com.zalverel.webview.interfaces.ArticleJavascriptInterface;
import com.zalverel.webview.interfaces.FileChooserInterface;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The article screen and what opens from it, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    static final String ROOT = "https://localhost:8443";
    /**
     * Each test gets its own AppHost, but its server and app state are shared statics, which is
     * why tearDown resets them.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Cleared before the splash runs so the app parses the config the server serves for this
        // test.
        Config.instance = null; // the config the splash loads this time, not the last test's
        // one external storage as on a device (Robolectric puts the public folders elsewhere), and no roots of a past test
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider keeps its path roots per authority in this static map; emptying it makes
        // the provider rebuild them against the storage directory set just above, so content URIs
        // name the pictures and downloads roots this test expects.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Cleared in this order: the parsed config, then the server's variant and override, then
        // the rest of AppHost, so the next test starts from the default config.
        Config.instance = null;
        AppHost.server().setConfigVariant(null);
        AppHost.server().setConfigOverride(null);
        AppHost.reset();
    }

    /** The app from its splash to the home screen, then a tap on the post in a list of its Home tab (Latest, or Science for 112). */
    private ArticleActivity openArticle(int id) {
        // Each call starts the app again from its launcher, so a test can call this more than
        // once, as comments() does.
        Activity home = startApp();
        // The home screen's first bottom tab is the fragment tagged "0"; its ViewPager holds the
        // category lists.
        Fragment tabs = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("0");
        ViewPager pages = tabs.requireView().findViewById(R.id.viewPager);
        pages.setCurrentItem(id == 112 ? 2 : 0);
        // Row of the post in its list: for 112 the fourth row of the third page; otherwise its
        // index in this order, so 101 gives row 1 of the first page.
        int at = id == 112 ? 3 : List.of(105, 101, 102, 103).indexOf(id);
        // The list is read again on each check because the page's fragment and its adapter are
        // created asynchronously.
        host.runUntil(x -> rows(tabs, pages.getCurrentItem()) != null && rows(tabs, pages.getCurrentItem()).getAdapter().getItemCount() > at, 15000);
        RecyclerView list = rows(tabs, pages.getCurrentItem());
        list.scrollToPosition(at);
        // scrollToPosition only asks for a layout; the view holder exists once the layout has run.
        host.runUntil(x -> list.findViewHolderForAdapterPosition(at) != null, 5000);
        View row = list.findViewHolderForAdapterPosition(at).itemView;
        // A down and an up at the row's centre, 50 ms apart, make a tap the list's click handling
        // accepts.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The article screen holds neighbouring posts too; the wait ends only once every pager
        // fragment, identified by the post id in its EXTRA_OPTIONS parcel, has HTML loaded, so
        // later asserts don't race a page still loading.
        return (ArticleActivity) host.runUntil(a -> a instanceof ArticleActivity && loaded(a, id) && ((FragmentActivity) a)
                .getSupportFragmentManager().getFragments().stream().allMatch(f -> loaded(a, (int) f.getArguments().<ArticleDetailsOptions>getParcelable("EXTRA_OPTIONS").getPostId())), 20000);
    }

    private Activity startApp() {
        AppHost.server();
        // Finishing from the top down until no activity is left means launchApp starts a fresh
        // task.
        for (Activity t; (t = host.top()) != null; ) t.finish(); // the user left the app before
        host.launchApp(null);
        return host.runUntil(HomepageActivity.class);
    }

    /**
     * The list RecyclerView of one page of the tabs' ViewPager, or null while that page's fragment
     * or its view does not exist yet, so it can serve as a wait condition.
     */
    static RecyclerView rows(Fragment tabs, int page) {
        ViewPager vp = tabs.requireView().findViewById(R.id.viewPager);
        // The ViewPager's fragment adapter tags each page fragment "android:switcher:" plus the
        // pager's view id and the page position.
        Fragment f = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + page);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.nativeList);
    }

    /** The next start of the app loads this variant of the config (the stored one is dropped). */
    static void configVariant(String name) {
        AppHost.server().setConfigVariant(name);
        // Emptying the stored config is what makes the next start fetch it again; Config.instance
        // is cleared so nothing already parsed is reused.
        AppPreferences.putValue("config", "");
        Config.instance = null;
    }

    static WebView page(Activity a, int id) {
        // ViewPager2 tags each page fragment "f" plus its item id; the article adapter's item id
        // is the post id, so the lookup is by post and not by position.
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("f" + id);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.webView);
    }

    static boolean loaded(Activity a, int id) {
        WebView w = page(a, id);
        // A page counts as loaded once the app has handed its WebView HTML through
        // loadDataWithBaseURL; the shadow records the last such call.
        return w != null && shadowOf(w).getLastLoadDataWithBaseURL() != null;
    }

    static ShadowWebView.LoadDataWithBaseURL html(Activity a, int id) {
        return shadowOf(page(a, id)).getLastLoadDataWithBaseURL();
    }

    /** What the WebView does once the page is drawn. */
    static void pageShown(WebView w) {
        // Robolectric's WebView draws nothing, so the callback that fires when the page becomes
        // visible is called by hand.
        shadowOf(w).getWebViewClient().onPageCommitVisible(w, w.getUrl());
    }

    static void tapMenu(Activity a, int itemId) {
        // The item is looked for as a view in the article toolbar; an item in the overflow menu
        // has no such view, so the assert fails there.
        Toolbar t = a.findViewById(R.id.articleToolbar);
        View item = t.findViewById(itemId);
        assertNotNull("menu item shown", item);
        item.performClick();
    }

    @Test
    public void read() {
        // Post 101 is the second row of the Latest list.
        ArticleActivity a = openArticle(101);
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        ShadowWebView.LoadDataWithBaseURL d = html(a, 101);
        // The HTML is loaded with the post's permalink as base URL, so relative links in the page
        // resolve against the site.
        assertEquals(ROOT + "/2024/12/harbour-bridge-reopens-after-two-years/", d.baseUrl);
        assertTrue(d.data, d.data.startsWith("<!DOCTYPE html><html dir=\"ltr\"><head>"));
        // The default text size sets 16px on the body; textSize() checks the 24px rule after the
        // large size is chosen.
        assertTrue(d.data.contains("<style>body.mb_body { font-size: 16px; }</style><body class=\"mb_body\">"));
        assertTrue(d.data.contains("<h1>Harbour bridge reopens after two years of repairs</h1>"));
        assertEquals(101, ((ArticlePagerAdapter) pager.getAdapter()).postIdAt(pager.getCurrentItem()));
        View overlay = a.findViewById(R.id.progressLayout);
        // The progress overlay stays visible until the WebView reports the page visible, then is
        // hidden.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        pageShown(page(a, 101));
        host.runUntil(x -> overlay.getVisibility() == View.GONE, 5000);
        // horizontal navigation is off in this config: no swiping, not even after a tap on the page
        assertFalse(pager.isUserInputEnabled());
        long t = SystemClock.uptimeMillis();
        page(a, 101).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page(a, 101).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(pager.isUserInputEnabled());
    }

    @Test
    public void swipe() {
        // Set before openArticle so the config the splash fetches already has horizontal
        // navigation on.
        AppHost.server().setConfigOverride(Map.of("horizontal_navigation_enabled", true));
        ArticleActivity a = openArticle(101);
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        ArticlePagerAdapter ad = (ArticlePagerAdapter) pager.getAdapter();
        assertTrue(pager.isUserInputEnabled());
        int at = pager.getCurrentItem();
        // at is the position of 101; the adapter already holds the server's neighbours on both
        // sides.
        assertEquals(105, ad.postIdAt(at - 1)); // the server's swipe: previous (sticky first) and next
        assertEquals(102, ad.postIdAt(at + 1));
        pager.setCurrentItem(at + 1);
        // Moving to the next post loads its page and makes the adapter fetch more posts, so the
        // count grows past at + 3.
        host.runUntil(x -> loaded(x, 102) && ad.getItemCount() > at + 3, 10000);
        assertTrue(html(a, 102).data.contains("City council approves new cycle lanes"));
        // Jumping to the last item asks for more posts again; the wait ends once the list has
        // grown and the current page is loaded.
        pager.setCurrentItem(ad.getItemCount() - 1);
        host.runUntil(x -> ad.getItemCount() > at + 4 && loaded(x, ad.postIdAt(pager.getCurrentItem())), 10000);
        assertEquals(104, ad.postIdAt(at + 3));
    }

    @Test
    public void share() {
        ArticleActivity a = openArticle(101);
        tapMenu(a, R.id.action_share);
        // The share action hands a chooser intent to another app; the first collected intent is
        // that chooser.
        host.runUntil(x -> !host.outside.isEmpty(), 5000);
        Intent chooser = host.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the post title, a colon, a line break and the permalink.
        assertEquals("Harbour bridge reopens after two years of repairs:\n" + ROOT + "/2024/12/harbour-bridge-reopens-after-two-years/",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // the article's image (the gallery shares its images too, see gallery())
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The image is downloaded and saved before it is shared, hence the storage permission and
        // the longer wait.
        ShareUtils.shareFeatureImage(a, ROOT + "/wp-content/uploads/2024/12/harbour-bridge-reopens-after-two-years.png");
        host.runUntil(x -> host.outside.size() > 1, 10000);
        // The second outside intent is a chooser too; the image URI sits in the wrapped send
        // intent's EXTRA_STREAM.
        Uri image = host.outside.get(1).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file lands under the provider's pictures root with the image's own file name.
        assertEquals("content://com.ml.MassisPost.fileprovider/pictures/harbour-bridge-reopens-after-two-years.png", image.toString());
    }

    @Test
    public void favourite() {
        ArticleActivity a = openArticle(102);
        // Favourites live in the app database, which tearDown's reset empties, so the post starts
        // out of favourites.
        assertFalse(DatabaseFunctions.isPostInFavorites(102));
        tapMenu(a, R.id.action_favorite);
        assertTrue(DatabaseFunctions.isPostInFavorites(102));
        // A fresh start finishes the article screen first, so the favourites list is read from the
        // database anew.
        Activity home = startApp(); // again, from its launcher
        ((BottomNavigationMenuView) ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).getChildAt(0)).getChildAt(3).performClick();
        // The fourth bottom tab's fragment is tagged "3"; the wait ends when it is visible and
        // shows the post's title.
        Fragment favourites = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("3");
        host.runUntil(x -> favourites.isVisible() && AppHost.texts(favourites.requireView()).contains("City council approves new cycle lanes"), 10000);
    }

    @Test
    public void comments() {
        ArticleActivity a = openArticle(101);
        tapMenu(a, R.id.action_comment);
        Activity web = host.runUntil(WebActivity.class);
        // With the default comments config the comments page opens in a WebActivity; auth=false as
        // no commenter is set yet, see pageBridge().
        assertEquals(ROOT + "/ml-api/v2/comments/?auth=false&post_id=101", shadowOf(webView(web)).getLastLoadedUrl());

        // Each variant drops the stored config, so the following openArticle starts the app on it.
        configVariant("comments_facebook");
        tapMenu(openArticle(101), R.id.action_comment);
        Activity fb = host.runUntil(FacebookCommentsActivity.class);
        String page = shadowOf(webView(fb)).getLastLoadDataWithBaseURL().data;
        // The comments plugin page is built locally and points at the post's permalink.
        assertTrue(page, page.contains("data-href=\"" + ROOT + "/2024/12/harbour-bridge-reopens-after-two-years/\""));
        // links in the comments: a mail link goes out, a link no installed app opens is left, and Facebook's
        // pages without a reload target are taken without a crash
        WebView fw = webView(fb);
        WebViewClient fc = shadowOf(fw).getWebViewClient();
        // true means the client took the link; a mailto link becomes an intent to another app.
        assertTrue(fc.shouldOverrideUrlLoading(fw, "mailto:newsroom@example.org"));
        host.runUntil(x -> host.outside.stream().anyMatch(i -> "mailto:newsroom@example.org".equals(i.getDataString())), 5000);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so this checks that the client copes with a link nothing installed
        // can open.
        shadowOf(fb.getApplication()).checkActivities(true);
        try {
            assertTrue(fc.shouldOverrideUrlLoading(fw, "harbourapp://post/101"));
        } finally {
            shadowOf(fb.getApplication()).checkActivities(false);
        }
        // These two plugin pages, passed without the state a reload would need, must not throw.
        fc.onPageFinished(fw, "https://www.facebook.com/plugins/close_popup.php");
        fc.onPageFinished(fw, "https://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php?ref=plugin");

        configVariant("comments_disqus");
        tapMenu(openArticle(101), R.id.action_comment);
        Activity disqus = host.runUntil(DiscussCommentsActivity.class);
        // This variant loads the server's comments page with the site's shortname and the post id.
        assertEquals(ROOT + "/ml-api/v2/comments/disqus/?shortname=harbour-courier&post_id=101", shadowOf(webView(disqus)).getLastLoadedUrl());
    }

    @Test
    public void linksInPage() {
        ArticleActivity a = openArticle(101);
        WebView w = page(a, 101);
        WebViewClient client = shadowOf(w).getWebViewClient();
        // another post: looked up by its permalink on the server, opened natively
        assertTrue(client.shouldOverrideUrlLoading(w, ROOT + "/2024/12/city-council-approves-new-cycle-lanes/"));
        Activity other = host.runUntil(x -> x != a && x instanceof ArticleActivity && loaded(x, 102), 10000);
        assertEquals(102, ((ArticleActivity) other).getOptions().getId());
        // The request log shows the lookup carried the full permalink as its permalink parameter.
        assertTrue(AppHost.server().requests().stream().anyMatch(r -> (ROOT + "/2024/12/city-council-approves-new-cycle-lanes/").equals(r.params().get("permalink"))));
        // Finished so the later outside links are sent from the first article screen.
        other.finish();
        // an outside link: a custom tab
        String outside = "https://127.0.0.1:8443/partners/harbour-trust/";
        // Another host is an outside link; it is opened as an intent with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(w, outside));
        host.runUntil(x -> host.outside.stream().anyMatch(i -> Uri.parse(outside).equals(i.getData())), 10000);
        // an image link: the gallery script runs in the page
        String image = ROOT + "/wp-content/uploads/2024/12/harbour-bridge-reopens-after-two-years.png";
        assertTrue(client.shouldOverrideUrlLoading(w, image));
        // An image link runs a script in the page that collects its images and passes them, with
        // the tapped one, to jsInterface; gallery() feeds that interface by hand.
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().endsWith("jsInterface.fillImageArray(String(names), String(matches), \"" + image + "\")"));
        // a file link: asked, then downloaded
        String file = "https://127.0.0.1:8443/wp-content/uploads/2024/12/bridge-survey-data.zip";
        assertTrue(client.shouldOverrideUrlLoading(w, file));
        // A file link first shows a dialog; only its positive button queues the download.
        host.runUntil(x -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(x -> download(x) != null, 5000);
        assertEquals(Uri.parse(file), shadowOf(download(a)).getUri());
    }

    @Test
    public void gallery() {
        // Post 112 is the fourth row of the Science list; its page links several images.
        ArticleActivity a = openArticle(112);
        WebView w = page(a, 112);
        String up = ROOT + "/wp-content/uploads/", banner = up + "2024/09/telescope-captures-a-comet-s-tail.png",
                orchid = up + "2024/09/rare-orchid-found-in-the-northern.png", bees = up + "2024/08/bees-prefer-flowers-in-the-morning.png",
                ocean = up + "2024/08/ocean-temperatures-reach-a-new-record.png";
        // The tap only starts the script; Robolectric runs no JavaScript, so the next lines play
        // the script's answer.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, bees));
        // what the gallery script hands back from this page: the banner, then the linked images
        String all = String.join(",", banner, orchid, bees, ocean);
        ((ArticleJavascriptInterface) shadowOf(w).getJavascriptInterface("jsInterface")).fillImageArray(all, all, bees);
        ImagePagerActivity g = (ImagePagerActivity) host.runUntil(ImagePagerActivity.class);
        TextView counter = g.findViewById(R.id.image_count);
        // bees is the third of the four names, so the gallery opens on it as 3 of 4.
        assertEquals("3 of 4", counter.getText().toString());
        g.findViewById(R.id.forward_button).performClick(); // on to the next, as a swipe does
        assertEquals("4 of 4", counter.getText().toString());
        g.findViewById(R.id.gallery_button).performClick(); // the grid
        GridView grid = g.findViewById(R.id.gridview);
        // The grid shows every image of the gallery, one cell each.
        assertEquals(4, grid.getAdapter().getCount());
        // Position 0 is the banner, so the counter goes back to 1 of 4.
        grid.performItemClick(null, 0, 0);
        assertEquals("1 of 4", counter.getText().toString());
        shadowOf(g.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        g.findViewById(R.id.share_button).performClick();
        // Sharing first downloads the shown image through the DownloadManager.
        DownloadManager.Request r = download(g);
        assertEquals(Uri.parse(banner), shadowOf(r).getUri());
        // Marked done in the shadow so the query the app makes on completion finds the file.
        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL); // the download manager has it
        // The app waits for this broadcast with the request's id before it builds the share
        // intent.
        g.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(r).getId()));
        host.runUntil(x -> !host.outside.isEmpty(), 5000);
        Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Downloaded files are shared from the provider's downloads root.
        assertEquals("content://com.ml.MassisPost.fileprovider/downloads/telescope-captures-a-comet-s-tail.png", shared.toString());
        // an image given by its path on the site is fetched from the site
        Activity relative = host.launch(new Intent(g, ImagePagerActivity.class).putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES,
                new ArrayList<>(List.of(bees.substring(ROOT.length())))));
        relative.findViewById(R.id.share_button).performClick();
        // The share downloads from the site's full address, so the path was resolved against the
        // site root.
        assertEquals(Uri.parse(bees), shadowOf(download(relative)).getUri());
    }

    /** The last download the app queued, or null. */
    static DownloadManager.Request download(Context c) {
        // Robolectric's DownloadManager records each enqueued request; the shadow returns it by
        // id.
        DownloadManager dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor all = dm.query(new DownloadManager.Query());
        long id = -1;
        // The last row of the query wins, so the latest download is returned; id stays -1 when no
        // row exists.
        if (all.moveToFirst()) do id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)); while (all.moveToNext());
        return shadowOf(dm).getRequest(id);
    }

    /** The Settings entry of the article screen's drawer. */
    private Activity settingsFrom(ArticleActivity a) {
        // The drawer menu is searched by title because the Settings item's id is not used here.
        Menu drawer = ((NavigationView) a.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < drawer.size(); i++)
            if ("Settings".contentEquals(drawer.getItem(i).getTitle())) ((MenuBuilder) drawer).performItemAction(drawer.getItem(i), 0);
        return host.runUntil(SettingsActivity.class);
    }

    @Test
    public void textSize() {
        ArticleActivity a = openArticle(101);
        Activity settings = settingsFrom(a);
        settings.findViewById(R.id.articleTextSizeButton).performClick();
        // The size dialog is the latest one shown; its large option is a view found by id.
        ShadowDialog.getLatestDialog().findViewById(R.id.large_size).performClick();
        // The chosen radio id itself is what is stored under article_text_size.
        assertEquals(R.id.large_size, AppPreferences.getValue("article_text_size", 0));
        settings.finish();
        // Once settings closes and the article screen is on top again, its page is reloaded with
        // the larger font rule.
        host.runUntil(x -> x == a && html(a, 101).data.contains("<style>body.mb_body { font-size: 24px; }</style>"), 10000);
    }

    @Test
    public void darkMode() {
        ArticleActivity a = openArticle(101);
        View pager = a.findViewById(R.id.viewPager);
        // In light mode the pager background is plain white.
        assertEquals(Color.WHITE, ((ColorDrawable) pager.getBackground()).getColor());
        Activity settings = settingsFrom(a);
        settings.findViewById(R.id.darkModeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "enabled"
        // The article screen applies dark mode while it stays open; the pager, the page and the
        // progress overlay all switch to the same dark colour.
        host.runUntil(x -> ((ColorDrawable) pager.getBackground()).getColor() == Color.parseColor("#121212"), 5000);
        assertEquals(Color.parseColor("#121212"), shadowOf(page(a, 101)).getBackgroundColor());
        assertEquals(Color.parseColor("#121212"), ((ColorDrawable) a.findViewById(R.id.progressLayout).getBackground()).getColor());
    }

    @Test
    public void demoModeByShaking() throws Exception {
        // The shake listener is kept in a static field; cleared so this test's sensor registration
        // is not skipped because a past test registered one.
        Field shake = ShakeSensorListener.class.getDeclaredField("gShakeListener");
        shake.setAccessible(true);
        shake.set(null, null); // a new process: no listener of a past test
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no sensors by default; the accelerometer is added before the app starts
        // so the listener can register on it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ArticleActivity a = openArticle(101);
        // One strong accelerometer reading is sent to every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 30}).build());
        // The demo dialog is an android.app DialogFragment, so it is found through the platform
        // fragment manager, not the support one.
        host.runUntil(x -> a.getFragmentManager().findFragmentByTag("ShakeSensorDialog") != null, 5000);
        android.app.AlertDialog d = (android.app.AlertDialog) ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("ShakeSensorDialog")).getDialog();
        EditText address = AppHost.findView(d.getWindow().getDecorView(), EditText.class);
        address.setText("https://127.0.0.1:8443");
        // The request log is emptied so the check below only sees requests after the new address
        // is confirmed.
        AppHost.server().clearRequests();
        try { // the app ends its process to restart, after it checks the site off the main thread
            // The positive button checks the new site and then ends the process; exitStatusOf runs
            // the block and the test expects status 0.
            assertEquals(0, AppHost.exitStatusOf(() -> {
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // The condition never holds, so host.runUntil keeps running for its full time
                // limit while the check runs.
                host.runUntil(x -> false, 5000);
            }));
        } finally {
            // This static flag outlives the test, so it is cleared even when the assert fails.
            Utils.restartedRegistered = false;
        }
        assertTrue(AppHost.server().requests().toString(), AppHost.server().requests().stream().anyMatch(r -> r.path().startsWith("/ml-api/v2/version") && "127.0.0.1:8443".equals(r.headers().get("host"))));
        assertEquals("https://127.0.0.1:8443", AppPreferences.getValue("root_url", ""));
        // Before exiting the app schedules an alarm; its PendingIntent holds the intent that
        // restarts the app.
        Intent restart = shadowOf(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        AppHost.server().clearRequests();
        // Launching that intent plays the restart; the new start must fetch its config from the
        // saved root.
        host.launch(restart);
        host.runUntil(x -> AppHost.server().requests().stream().anyMatch(r -> r.path().startsWith("/ml-api/v2/config")
                && "127.0.0.1:8443".equals(r.headers().get("host"))), 20000);
    }

    @Test
    public void pageBridge() {
        ArticleActivity a = openArticle(101);
        WebView w = page(a, 101);
        // The page's JavaScript reaches native code through this object, registered on the WebView
        // as nativeFunctions.
        NativeFunctionsInterface bridge = (NativeFunctionsInterface) shadowOf(w).getJavascriptInterface("nativeFunctions");
        // The post id comes as a string, as it would from JavaScript.
        bridge.handlePost("103");
        Activity post = host.runUntil(x -> x instanceof ArticleActivity && loaded(x, 103), 10000);
        assertEquals(103, ((ArticleActivity) post).getOptions().getId());
        // The last argument picks where the link opens: native opens a WebActivity, external sends
        // an intent out.
        bridge.handleLink(ROOT + "/contact/", "Contact", "native");
        assertEquals(ROOT + "/contact/", shadowOf(webView(host.runUntil(WebActivity.class))).getLastLoadedUrl());
        bridge.handleLink(ROOT + "/", "Site", "external");
        host.runUntil(x -> host.outside.stream().anyMatch(i -> Uri.parse(ROOT + "/").equals(i.getData())), 5000);
        // The subscription button opens the paywall with the given URL as its extra.
        bridge.handleButton("subscription_screen", "", ROOT + "/ml-api/v2/subscription");
        Activity pay = host.runUntil(PayWallActivity.class);
        assertEquals(ROOT + "/ml-api/v2/subscription", pay.getIntent().getStringExtra(PayWallActivity.URL_EXTRA));
        // Storing a commenter switches the comments URL to auth=true.
        bridge.setMLCommenter("Ann Reader|ann@example.org");
        assertTrue(SettingsUtils.getCommentsUrl().contains("auth=true"));
        // The cart count the page reports is kept natively.
        bridge.syncCart(3);
        assertEquals(3, CartSettings.getCurrentNumber());
        // The count before is kept so the picker intent is found by its index.
        int before = host.outside.size();
        ((FileChooserInterface) shadowOf(w).getJavascriptInterface("fileChooser")).showPicker();
        host.runUntil(x -> host.outside.size() > before, 5000);
        Intent pick = host.outside.get(before).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    /** Rules of the link routing in an article: which links stay, which open a screen, which go out. */
    @Test
    public void linkRouting() {
        assertTrue(LinkUtil.isInternalUri(ROOT + "/2024/12/x/"));
        assertFalse(LinkUtil.isInternalUri("https://127.0.0.1:8443/2024/12/x/"));
        // page_id counts as a page only when it has a value.
        assertTrue(LinkUtil.isPage(ROOT + "/?page_id=2"));
        assertFalse(LinkUtil.isPage(ROOT + "/?page_id="));
        ArticleActivity a = openArticle(101);
        WebView w = page(a, 101);
        WebViewClient client = shadowOf(w).getWebViewClient();
        // a page link with a second parameter: no crash, the permalink lookup finds the page
        assertTrue(client.shouldOverrideUrlLoading(w, ROOT + "/about/?page_id=2&lang=en"));
        Activity about = host.runUntil(WebActivity.class);
        assertEquals(ROOT + "/about/?page_id=2&lang=en", shadowOf(webView(about)).getLastLoadedUrl());
        about.finish();
        // ?p= opens the post at once
        assertTrue(client.shouldOverrideUrlLoading(w, ROOT + "/?p=103"));
        // ?p= carries the post id, so the post opens without a permalink lookup.
        host.runUntil(x -> x instanceof ArticleActivity && ((ArticleActivity) x).getOptions().getId() == 103, 10000).finish();
        // a link with # that is no anchor of this page is an ordinary link: here an outside one
        String outside = "https://127.0.0.1:8443/partners/harbour-trust/#board";
        assertTrue(client.shouldOverrideUrlLoading(w, outside));
        // The app first asks the page for an element with that id; the callback's "null" means
        // none, so the link is handled as an ordinary one.
        shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue("null"); // the page has no such element
        host.runUntil(x -> host.outside.stream().anyMatch(i -> Uri.parse(outside).equals(i.getData())), 10000);
        // an anchor of this page: the page is asked where it is, to scroll there
        int out = host.outside.size();
        assertTrue(client.shouldOverrideUrlLoading(w, ROOT + "/2024/12/harbour-bridge-reopens-after-two-years/#top"));
        // An anchor of the current permalink makes the page report the element's offsetTop, which
        // the app uses to scroll.
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("document.getElementById(\"top\").offsetTop"));
        // mail and PDF go to other apps
        assertTrue(client.shouldOverrideUrlLoading(w, "mailto:newsroom@example.org"));
        String pdf = ROOT + "/wp-content/uploads/2024/12/bridge-repair-report.pdf";
        assertTrue(client.shouldOverrideUrlLoading(w, pdf));
        // Both the mail and the PDF link must reach other apps as ACTION_VIEW intents with the
        // link as data.
        host.runUntil(x -> host.outside.stream().skip(out).filter(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && ("mailto:newsroom@example.org".equals(i.getDataString()) || pdf.equals(i.getDataString()))).count() == 2, 5000);
        // a map link with no app on the device to take it: nothing opens, the app goes on
        shadowOf(a.getApplication()).checkActivities(true);
        try {
            // The link is still taken (true) although no activity resolves it, so nothing is
            // thrown.
            assertTrue(client.shouldOverrideUrlLoading(w, "maps:q=harbour+bridge"));
        } finally {
            shadowOf(a.getApplication()).checkActivities(false);
        }
    }

    /** The HTML handed to the web view: the direction on the html element, nothing else of the page touched. */
    @Test
    public void preparedHtml() {
        // Config.instance is set directly, so no app start or server is needed for this test.
        Config rtl = new Config();
        rtl.rtlEnabled = true;
        Config.instance = rtl;
        MLWebView w = new MLWebView(RuntimeEnvironment.getApplication());
        w.loadDataWithBaseURL("https://x/", "<html lang=\"ar\" dir=\"ltr\"><body><p dir=\"ltr\">a</p><p>\"b\"</p></body></html>", "text/html", "UTF-8", null);
        // The direction from the config replaces the html element's own dir and goes first; the
        // removed attribute leaves a space before the closing bracket, and the paragraph's own dir
        // and the quotes are kept.
        assertEquals("<html dir=\"rtl\" lang=\"ar\" ><body><p dir=\"ltr\">a</p><p>\"b\"</p></body></html>", shadowOf(w).getLastLoadDataWithBaseURL().data);
        rtl.rtlEnabled = false;
        w.loadDataWithBaseURL("https://x/", "<!DOCTYPE html><html><head></head></html>", "text/html", "UTF-8", null);
        // With RTL off every html element gets dir="ltr", the doctype before it untouched.
        assertEquals("<!DOCTYPE html><html dir=\"ltr\"><head></head></html>", shadowOf(w).getLastLoadDataWithBaseURL().data);
        // a fragment with no html element is left as it is; the direction of a part of a page stays
        w.loadDataWithBaseURL("https://x/", "<p dir=\"rtl\">a</p>", "text/html", "UTF-8", null);
        assertEquals("<p dir=\"rtl\">a</p>", shadowOf(w).getLastLoadDataWithBaseURL().data);
        w.loadDataWithBaseURL("https://x/", "<html><body><p dir=\"rtl\">a</p></body></html>", "text/html", "UTF-8", null);
        // Only the html element's dir is set; a dir on an inner element is never changed.
        assertEquals("<html dir=\"ltr\"><body><p dir=\"rtl\">a</p></body></html>", shadowOf(w).getLastLoadDataWithBaseURL().data);
    }

    /** A tap on a picture in a web page opens the gallery; a drag over it does not, also after a cancelled gesture. */
    @Test
    public void imageTap() {
        // An empty JSON config leaves every setting at its default.
        AppPreferences.putValue("config", "{}"); // every setting at its default
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MLWebView w = new MLWebView(a);
        // The WebView gets a parent, as in a layout.
        new FrameLayout(a).addView(w);
        // setup installs the WebView's clients and its touch handling for images.
        w.setup(a, null);
        List<String> opened = new ArrayList<>();
        w.setImageTouchListener(new ImageClickListener() {
            public void saveImage(String url) {}
            public void launchImages(String url) { opened.add(url); }
        });
        String image = ROOT + "/wp-content/uploads/2024/12/harbour-bridge-reopens-after-two-years.png";
        // The hit test reports an image under every touch, so only the gesture decides whether the
        // gallery opens.
        shadowOf(w).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y coordinate: a tap at 10, a cancel, then a drag from 10 to
        // 200 with an up at 200.
        int[][] events = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_UP, 10}, {MotionEvent.ACTION_CANCEL, 10},
                {MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
        for (int[] e : events) w.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        // Only the first tap opens the gallery; the cancel clears the gesture, and the drag moves
        // 190 pixels, so it is not taken as a tap.
        assertEquals(List.of(image), opened);
    }

    /** The page style the site configures reaches the page whole, quotes and line breaks too. */
    @Test
    public void configuredStyle() throws Exception {
        // A quote and a line break both have to survive being put into a JavaScript string.
        String css = "a::before { content: 'x'; }\np { color: red; }";
        AppPreferences.putValue("webview_css", css);
        Field kept = ZalverelWebViewClient.class.getDeclaredField("webview_css");
        kept.setAccessible(true);
        // The style is cached in a static field; cleared so it is read from the preferences just
        // set.
        kept.set(null, null); // a new process: the style is read from the preferences
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> scripts = new ArrayList<>();
        MLWebView w = new MLWebView(a) {
            // Scripts are run through loadUrl; overriding it keeps each script instead of running
            // it.
            @Override public void loadUrl(String url) { scripts.add(url); }
        };
        try {
            w.setup(a, null);
            shadowOf(w).getWebViewClient().onPageFinished(w, ROOT + "/");
        } finally {
            // Cleared again so a later test does not keep this style.
            kept.set(null, null);
        }
        // More than one script sets style.innerHTML; the one without ml_hide carries the
        // configured style.
        String script = scripts.stream().filter(x -> x.contains("style.innerHTML") && !x.contains("ml_hide")).findFirst().get();
        // 18 is the length of "style.innerHTML = ", so the tokenizer starts at the string literal;
        // it must parse as one JSON string equal to the CSS.
        assertEquals(css, new JSONTokener(script.substring(script.indexOf("style.innerHTML = ") + 18)).nextValue());
    }

    static WebView webView(Activity a) {
        // The screen's first WebView, searched in its window's decor view.
        return AppHost.findView(a.getWindow().getDecorView(), WebView.class);
    }
}
