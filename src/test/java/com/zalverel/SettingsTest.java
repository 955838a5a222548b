/*
 * Launches the app to its home screen and reaches the settings either through the
 * bottom-navigation tab or as SettingsActivity from the drawer. It then presses buttons and checks
 * what each one starts, stores or draws. Intents that leave the app collect in host.outside, so
 * sentOutside compares that list's size before and after a click. Server config can be switched by
 * variant or override, and tearDown resets both along with TestStore and AppHost. The URL and
 * theme tests skip the screens: they write a patched config into AppPreferences, clear the cached
 * Config.instance, then call SettingsUtils and ThemeUtils directly.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.TestStore;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ml.MassisPost.R;
import com.onesignal.OneSignalCalls;
import com.zalverel.activity.PayWallActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;
import com.zalverel.config.base.IThemeSettings;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.ui.settings.SettingsActivity;
import com.zalverel.ui.web.WebActivity;
import com.zalverel.utils.SdkInitializer;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ThemeUtils;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StubServer;

/** The settings screen (bottom tab and drawer item) and its push settings, from the splash on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This is the base of the server's URLs, and tests compare whole page and API addresses
     * against it.
     */
    private static final String ROOT = "https://localhost:" + AppHost.PORT;
    private final StubServer server = AppHost.server();
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        Config.instance = null;
    }

    @After
    public void tearDown() {
        // Resetting the variant and override keeps a subscription config or custom header colours
        // from carrying into the next test's launch.
        server.setConfigVariant(null);
        server.setConfigOverride(null);
        TestStore.clear();
        AppHost.reset();
    }

    /**
     * Launches with no intent and returns the home screen once it is on top.
     */
    private HomepageActivity home() {
        host.launchApp(null);
        return (HomepageActivity) host.runUntil(HomepageActivity.class);
    }

    /** Taps the Settings tab of the home screen. */
    private View settingsTab(HomepageActivity a) {
        // Items are matched by their visible title, and each one titled Settings is selected; the
        // wait then lasts until the settings view is actually shown.
        BottomNavigationView tabs = a.findViewById(R.id.bottomNavigation);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            MenuItem item = tabs.getMenu().getItem(i);
            if ("Settings".contentEquals(item.getTitle())) tabs.setSelectedItemId(item.getItemId());
        }
        host.runUntil(x -> a.findViewById(R.id.settings).isShown(), 5000);
        return a.findViewById(R.id.settings);
    }

    /** The drawer's Settings item: the settings screen on its own. */
    private Activity settingsFromDrawer(Activity a) {
        // Casting to MenuBuilder gives performItemAction, which runs the item as a tap would
        // without first opening the drawer.
        MenuBuilder menu = (MenuBuilder) ((NavigationView) a.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Settings".contentEquals(menu.getItem(i).getTitle())) menu.performItemAction(menu.getItem(i), 0);
        return host.runUntil(SettingsActivity.class);
    }

    private Intent sentOutside(View button) {
        // The size before the click is the index the new intent lands at, so get(before) returns
        // the first intent this click sent even if more follow.
        int before = host.outside.size();
        button.performClick();
        host.runUntil(x -> host.outside.size() > before, 5000);
        return host.outside.get(before);
    }

    /**
     * Returns the first child whose texts include the label, and the error message lists all texts
     * in the list to show what was there instead.
     */
    private static View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.texts(list.getChildAt(i)).contains(label)) return list.getChildAt(i);
        throw new AssertionError(label + " not in " + AppHost.texts(list));
    }

    @Test
    public void settingsScreen() {
        HomepageActivity a = home();
        View s = settingsTab(a);
        assertTrue(AppHost.texts(s).containsAll(List.of("Push notifications", "Breaking news", "Sport results",
                "Weekly digest", "Privacy policy", "Contact", "Normal", "Follow system", "\u00a9 2024 The Harbour Courier", "Version 1.6")));
        assertFalse(s.findViewById(R.id.logoutButton).isShown()); // not logged in
        assertFalse(s.findViewById(R.id.subscribeManagerButton).isShown()); // login type "disabled"

        // The mail button must build a SENDTO intent with a mailto address; only the subject's
        // prefix is checked.
        Intent mail = sentOutside(s.findViewById(R.id.emailUsButton));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:newsroom@example.org", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback on "));
        Intent share = sentOutside(s.findViewById(R.id.shareAppButton));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ml.MassisPost", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.ml.MassisPost", sentOutside(s.findViewById(R.id.rateAppButton)).getDataString());

        ViewGroup general = s.findViewById(R.id.generalSettingsView);
        Intent customTab = sentOutside(row(general, "Contact")); // opening method "internal"
        assertEquals(ROOT + "/contact/", customTab.getDataString());
        // The session extra is what marks the intent as a Custom Tabs launch instead of a plain
        // browser view.
        assertTrue(customTab.hasExtra("android.support.customtabs.extra.SESSION"));
        row(general, "Privacy policy").performClick(); // "native": the app's own web screen
        WebActivity web = (WebActivity) host.runUntil(WebActivity.class);
        // The shadow web view records the last URL it was asked to load, so the page address can
        // be checked without any network.
        assertEquals(ROOT + "/privacy-policy/", shadowOf((WebView) web.findViewById(R.id.webview_for_component)).getLastLoadedUrl());
    }

    /** The up arrow as drawn on the configured header: light for its light text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upArrowOnLightHeaderText() {
        // NATIVE graphics mode actually rasterizes the drawable, which is what lets upArrowCentre
        // read a real pixel colour.
        assertEquals(Color.WHITE, upArrowCentre(settingsFromDrawer(home())));
    }

    /** For dark header text the code tints the up arrow gray. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upArrowOnDarkHeaderText() {
        // The override swaps these two keys in the config the server sends, giving dark text on a
        // light header.
        server.setConfigOverride(Map.of("background_text", "#222222", "background_color", "#EEEEEE"));
        assertEquals(Color.GRAY, upArrowCentre(settingsFromDrawer(home())));
    }

    private static int upArrowCentre(Activity settings) {
        Drawable arrow = ((Toolbar) settings.findViewById(R.id.toolbar)).getNavigationIcon();
        // The navigation icon is drawn at its intrinsic size into an ARGB bitmap, so any tint set
        // on the drawable appears in the pixels.
        Bitmap b = Bitmap.createBitmap(arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        arrow.setBounds(0, 0, b.getWidth(), b.getHeight());
        arrow.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2); // on the arrow's shaft
    }

    @Test
    public void choicesAreKept() {
        Activity settings = settingsFromDrawer(home());
        // The large option in the size dialog is tapped, and the label beside the button must then
        // read "Large".
        settings.findViewById(R.id.articleTextSizeButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.large_size).performClick();
        host.runUntil(x -> true, 1000);
        assertEquals("Large", ((TextView) settings.findViewById(R.id.articleTextSize)).getText().toString());

        settings.findViewById(R.id.darkModeButton).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the dark-mode list is the choice later shown as "On". Waiting on the
        // background colour shows the open screen switches theme without being reopened.
        host.runUntil(x -> ((ColorDrawable) settings.findViewById(R.id.settingsLayout).getBackground()).getColor()
                == Color.parseColor("#121212"), 5000); // the dark theme's background, at once
        assertEquals("On", ((TextView) settings.findViewById(R.id.darkModeText)).getText().toString());

        // Every privacy row reuses the switch id, so the switch is looked up inside its row; one
        // click each turns all three off, as checked later.
        for (int id : new int[]{R.id.privacyControlAnalytics, R.id.privacyControlCrashlytics, R.id.privacyControlAds})
            settings.findViewById(id).findViewById(R.id.privacy_switch).performClick();
        // Finishing this screen and opening a new one makes the checks below read stored choices,
        // not views that are still alive.
        settings.finish();

        Activity again = settingsFromDrawer(host.runUntil(HomepageActivity.class));
        assertTrue(AppHost.texts(again.findViewById(R.id.settings)).containsAll(List.of("Large", "On")));
        for (int id : new int[]{R.id.privacyControlAnalytics, R.id.privacyControlCrashlytics, R.id.privacyControlAds})
            assertFalse(((CompoundButton) again.findViewById(id).findViewById(R.id.privacy_switch)).isChecked());
        // What the SDKs read: analytics and ads at the app's start, crash reports at each report.
        assertFalse(AppPreferences.getValue("privacy_analytics", true) || AppPreferences.getValue("privacy_advertising", true)
                || AppPreferences.getValue("privacy_crashlytics", true));
        // The initializer is called again as a new start would call it; with advertising turned
        // off, the consent it stores in mobileads_consent must be NON_PERSONALIZED.
        SdkInitializer.init(RuntimeEnvironment.getApplication(), true); // the next start
        assertEquals("NON_PERSONALIZED", RuntimeEnvironment.getApplication().getSharedPreferences("mobileads_consent",
                Context.MODE_PRIVATE).getString("consent_status", null));
    }

    @Test
    public void clearDataRestartsAtTheSplash() {
        View s = settingsTab(home());
        // The stored text size gives the clearing step something to remove; it reads back as the
        // -1 default afterwards.
        AppPreferences.putValue("article_text_size", R.id.large_size);
        s.findViewById(R.id.clearAppDataButton).performClick();
        // The confirm button ends the process, so exitStatusOf runs the tap and returns the exit
        // status, which must be 2.
        assertEquals(2, AppHost.exitStatusOf(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            host.runUntil(x -> true, 1000);
        }));
        assertEquals(-1, AppPreferences.getValue("article_text_size", -1));
        assertEquals("", AppPreferences.getValue("config", ""));

        // The restart goes through an alarm, and the saved intent inside its PendingIntent must
        // target the splash screen.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        Config.instance = null; // the process ended
        // Launching that intent must show the splash and then reach home again with the emptied
        // preferences.
        assertTrue(host.launch(restart) instanceof SplashScreenActivity);
        host.runUntil(HomepageActivity.class);
    }

    @Test
    public void subscriptionItem() {
        // The subscription variant of the server config makes the launch open the paywall, which
        // the next step waits for.
        server.setConfigVariant("subscription");
        TestStore.paysOnLaunch(true);
        host.launchApp(null);
        Activity paywall = host.runTimedUntil(PayWallActivity.class::isInstance, 20000);
        long end = System.currentTimeMillis() + 500; // the page and the paywall's own purchase query first
        host.runTimedUntil(x -> System.currentTimeMillis() > end, 5000);
        ((NativeFunctionsInterface) shadowOf((WebView) paywall.findViewById(R.id.webView)).getJavascriptInterface("nativeFunctions"))
                .handleButton("in_app_purchase", "courier_plus_monthly", "", "false");
        // After the paywall's nativeFunctions interface receives the purchase call that its page
        // button would send, the app goes on to the home screen, whose Settings tab is opened
        // here.
        View s = settingsTab((HomepageActivity) host.runTimedUntil(HomepageActivity.class::isInstance, 20000));
        TextView button = s.findViewById(R.id.subscribeManagerButton);
        // The label is awaited instead of read at once, since the subscription state may be
        // applied after the tab is shown.
        host.runTimedUntil(x -> "Manage your subscription".contentEquals(button.getText()), 5000);
        assertEquals("https://play.google.com/store/account/subscriptions", sentOutside(button).getDataString());

        TestStore.clear(); // lapsed: the store has no purchase
        // The stored flag is cleared as well as the store's purchases, so neither source says
        // subscribed and the button offers to subscribe.
        AppPreferences.putValue("subscribed", false);
        Activity settings = settingsFromDrawer(host.top());
        TextView subscribe = settings.findViewById(R.id.subscribeManagerButton);
        host.runTimedUntil(x -> "Subscribe to Courier Plus".contentEquals(subscribe.getText()), 5000);
        subscribe.performClick();
        paywall = host.runUntil(PayWallActivity.class);
        // The subscribe button reopens the paywall with the plugins' subscription URL passed in
        // URL_EXTRA.
        assertEquals(ROOT + "/ml-api/v2/subscription", paywall.getIntent().getStringExtra(PayWallActivity.URL_EXTRA));
    }

    @Test
    public void pushSettings() throws Exception {
        View s = settingsTab(home());
        CompoundButton master = s.findViewById(R.id.pushNotificationsButton);
        ListView items = s.findViewById(R.id.notificationsList);
        // The list builds its rows after the view is shown, so the checks wait for all three topic
        // rows.
        host.runUntil(x -> items.getChildCount() == 3, 5000);
        assertTrue(master.isChecked());
        for (int i = 0; i < 3; i++) assertTrue(((CompoundButton) items.getChildAt(i)).isChecked()); // all, by default

        items.getChildAt(1).performClick(); // "Sport results" off
        // The stored set holds only the tags still switched on.
        assertEquals(Set.of("breaking", "digest"), AppPreferences.getValue("checkedTags", Set.of()));
        List<Object> tags = OneSignalCalls.sentTags();
        // The newest tag object has four keys: each topic maps to its own name when on and to an
        // empty string when off, and "all" stays empty while any topic is off.
        JSONObject sent = (JSONObject) tags.get(tags.size() - 1);
        assertEquals(4, sent.length());
        for (String[] tag : new String[][]{{"breaking", "breaking"}, {"digest", "digest"}, {"sport", ""}, {"all", ""}})
            assertEquals(tag[1], sent.getString(tag[0]));
        items.getChildAt(1).performClick(); // on again: every item, so the "all" tag alone
        tags = OneSignalCalls.sentTags();
        assertEquals("all", ((JSONObject) tags.get(tags.size() - 1)).getString("all"));
        items.getChildAt(2).performClick(); // "Weekly digest" off

        // Turning the master switch off must call disablePush with true and grey out the topic
        // list.
        master.setChecked(false);
        List<Object> disable = OneSignalCalls.disablePush();
        assertEquals(true, disable.get(disable.size() - 1));
        assertFalse(items.isEnabled());

        Activity again = settingsFromDrawer(host.top()); // a new screen reads what was kept
        ListView kept = again.findViewById(R.id.notificationsList);
        host.runUntil(x -> kept.getChildCount() == 3, 5000);
        // The master switch stays off while each topic keeps its last state: sport back on, the
        // digest off.
        assertFalse(((CompoundButton) again.findViewById(R.id.pushNotificationsButton)).isChecked());
        assertTrue(((CompoundButton) kept.getChildAt(1)).isChecked());
        assertFalse(((CompoundButton) kept.getChildAt(2)).isChecked());
    }

    /** The stand-in's config with some keys changed, as the app would have stored it. */
    private static void storeConfig(String patch) throws Exception {
        // The relative path resolves against the working directory, so the test reads the same
        // config.json the server serves.
        JSONObject c = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8));
        JSONObject p = new JSONObject(patch);
        // Each top-level key of the patch replaces the whole value in the config, so "{}" stores
        // the config unchanged.
        for (java.util.Iterator<String> k = p.keys(); k.hasNext(); ) {
            String key = k.next();
            c.put(key, p.get(key));
        }
        AppPreferences.putValue("config", c.toString());
        // Clearing the cached instance drops any config built before this patch was stored.
        Config.instance = null;
    }

    @Test
    public void urlBuilders() throws Exception {
        String plugins = ROOT + "/ml-api/v2";
        storeConfig("{}"); // native lists
        // With the config as served, the list URLs point at /posts; the "web" type below switches
        // the same builders to /list.
        assertEquals(plugins + "/posts?search=", SettingsUtils.getSearchUrl());
        assertEquals(plugins + "/posts?taxonomy=category&term_id=5&order=DESC&orderby=date", SettingsUtils.getCategoryUrl(5));
        assertEquals(plugins + "/posts?post_ids=", SettingsUtils.getFavoritesUrl());
        assertEquals(plugins + "/posts?post_id=7", SettingsUtils.getPostUrlWithCategories(7, ""));
        assertEquals(plugins + "/posts?post_id=7&categories=3,4", SettingsUtils.getPostUrlWithCategories(7, "3,4"));
        assertEquals(plugins + "/comments/?auth=false&post_id=", SettingsUtils.getCommentsUrl());
        assertEquals(plugins + "/config?app_version=2", SettingsUtils.getConfigUrl());
        assertEquals("https://x/a?b=1", SettingsUtils.addTimestampToUrlIfNotEmpty("https://x/a?b=1")); // cache busting off

        // An interval of 15 rounds the timestamp down to the quarter hour, so its minutes can only
        // be 00, 15, 30 or 45; the colons may be percent-encoded as %3A.
        storeConfig("{\"type\":\"web\",\"cache_busting_enabled\":true,\"cache_busting_interval\":15}");
        assertEquals(plugins + "/list?search=", SettingsUtils.getSearchUrl());
        assertEquals(plugins + "/list?taxonomy=category&term_id=5&order=DESC&orderby=date", SettingsUtils.getCategoryUrl(5));
        assertEquals(plugins + "/list?post_ids=", SettingsUtils.getFavoritesUrl());
        String stamped = SettingsUtils.addTimestampToUrlIfNotEmpty("https://x/a?b=1"); // the start of its 15 minutes
        assertTrue(stamped, stamped.matches("https://x/a\\?b=1&timestamp=\\d{4}-\\d\\d-\\d\\d-\\d\\d(:|%3A)(00|15|30|45)(:|%3A)00.*"));
        // An empty URL gets no timestamp and stays empty.
        assertEquals("", SettingsUtils.addTimestampToUrlIfNotEmpty(""));

        AppPreferences.putValue(SettingsUtils.PLUGIN_URL, "https://demo.example/api"); // demo mode: used as it is
        assertEquals("https://demo.example/api", SettingsUtils.getPluginsUrl());
        AppPreferences.putValue("appetizer_url", "https://shop.example"); // ahead of everything
        assertEquals("https://shop.example/ml-api/v2/auth?action=login", SettingsUtils.getAuthUrl());
        assertEquals("https://shop.example", SettingsUtils.getRootUrl());
    }

    @Test
    public void themeChoice() throws Exception {
        // Dark mode must be enabled in the config for the user's choice below to have any effect.
        storeConfig("{\"dark_mode_enabled\":true}");
        Configuration night = new Configuration(), day = new Configuration();
        night.uiMode = Configuration.UI_MODE_NIGHT_YES;
        day.uiMode = Configuration.UI_MODE_NIGHT_NO;
        IThemeSettings light = Config.instance().lightThemeSettings, dark = Config.instance().darkThemeSettings;
        assertSame(dark, ThemeUtils.Companion.getCurrentTheme(night)); // "follow system" until chosen
        assertSame(light, ThemeUtils.Companion.getCurrentTheme(day));
        // A null configuration falls back to the light theme while nothing has been chosen.
        assertSame(light, ThemeUtils.Companion.getCurrentTheme(null));
        ThemeUtils.Companion.changeCurrentTheme(R.id.dark_mode_enabled);
        assertSame(dark, ThemeUtils.Companion.getCurrentTheme(day));
        // The web view follows the chosen theme, so it is forced dark even for a day
        // configuration.
        assertEquals(WebSettings.FORCE_DARK_ON, ThemeUtils.getCurrentWebViewTheme(day));
        ThemeUtils.Companion.changeCurrentTheme(R.id.dark_mode_disabled);
        assertSame(light, ThemeUtils.Companion.getCurrentTheme(night));
        assertEquals(WebSettings.FORCE_DARK_OFF, ThemeUtils.getCurrentWebViewTheme(night));

        storeConfig("{\"dark_mode_enabled\":false}"); // the site turns dark mode off: always light
        ThemeUtils.Companion.changeCurrentTheme(R.id.dark_mode_enabled);
        assertSame(Config.instance().lightThemeSettings, ThemeUtils.Companion.getCurrentTheme(night));
        assertEquals(WebSettings.FORCE_DARK_OFF, ThemeUtils.getCurrentWebViewTheme(night));
    }
}
