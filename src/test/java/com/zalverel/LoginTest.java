/*
 * Drives the login, registration, paywall and subscription flows from app launch against the
 * StubServer. Each test picks a config variant, launches through AppHost and waits with until()
 * for the expected activity. It then checks dialogs, toasts, cookies and the auth headers found on
 * the server's recorded /posts requests. Page scripts are played by calling the
 * NativeFunctionsInterface registered on a WebView as "nativeFunctions", and form posts go
 * straight to the server through post(). TestStore decides per test whether a purchase is paid.
 * The last tests check LoginType parsing, token expiry and subscription headers directly, and
 * tearDown resets the variant, override, store and host after every test.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ml.MassisPost.R;
import com.zalverel.activity.LoginActivity;
import com.zalverel.activity.OAuthActivity;
import com.zalverel.activity.OAuthSubscriptionActivity;
import com.zalverel.activity.PayWallActivity;
import com.zalverel.activity.RegistrationActivity;
import com.zalverel.activity.SubscriptionActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.PianoClient;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.StubServer;

/** Login, logout, registration, paywall, subscription screen and the OAuth types, from the splash on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * ROOT is the server's root on AppHost.PORT; PLUGINS is its plugin API, under which every page
     * and form URL here is built.
     */
    private static final String ROOT = "https://localhost:" + AppHost.PORT, PLUGINS = ROOT + "/ml-api/v2";
    /**
     * The shared StubServer from AppHost; its request log is cleared before every test.
     */
    private final StubServer server = AppHost.server();
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Clearing the config cache and the request log means assertions see only this test's
        // config and traffic.
        Config.instance = null;
        server.clearRequests();
    }

    @After
    public void tearDown() {
        // Variant, override and TestStore are reset so a purchase setting or config from one test
        // cannot reach the next.
        server.setConfigVariant(null);
        server.setConfigOverride(null);
        TestStore.clear();
        AppHost.reset();
    }

    @Test
    public void login() {
        // The "login" variant starts on LoginActivity.
        server.setConfigVariant("login");
        host.launchApp(null);
        Activity login = until(LoginActivity.class);
        assertNull(login.findViewById(R.id.btn_sign_in).getBackgroundTintList()); // the configured colour, not the theme's tint
        // Signing in with empty fields is refused on the device: a dialog appears and no /auth
        // request reaches the server.
        login.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please fill out Username and Password fields", dialogMessage());
        assertTrue(server.requests().stream().noneMatch(r -> r.path().endsWith("/auth")));

        // A wrong password reaches the server; its error message is shown in a dialog and the
        // login screen stays on top, signed out.
        signIn(login, "reader", "wrong");
        until(a -> dialogMessage().contains("incorrect"), 10000);
        assertEquals("The password you entered for reader is incorrect.", dialogMessage());
        assertSame(login, host.top());
        assertFalse(AuthorizeFunctions.isAuthorized());

        // The right password leads home, and a later /posts request carries the x-ml-validation
        // header stored by the login.
        signIn(login, "reader", "reader-pass");
        until(a -> a instanceof HomepageActivity && requestWith("x-ml-validation") != null, 20000);
        // The header sent is the one AuthorizeFunctions holds.
        assertEquals(AuthorizeFunctions.getAuthorizationHeader(), requestWith("x-ml-validation").headers().get("x-ml-validation"));
        // The login also puts the server's session cookie into the CookieManager for the site
        // root.
        assertTrue(CookieManager.getInstance().getCookie(ROOT).contains("wordpress_logged_in=reader"));
    }

    @Test
    public void logout() throws Exception {
        server.setConfigVariant("login");
        // Logs in by posting the form directly and storing the returned header and cookies, so the
        // app launches already signed in.
        HttpsURLConnection c = post("/auth?action=login", "username=reader&password=reader-pass");
        AppPreferences.putValue("header", c.getHeaderField("x-ml-validation"));
        for (String cookie : c.getHeaderFields().get("Set-Cookie")) CookieManager.getInstance().setCookie(ROOT, cookie);
        host.launchApp(null);
        BottomNavigationView tabs = until(HomepageActivity.class).findViewById(R.id.bottomNavigation);
        // The Settings tab is found by its title, since its position depends on the config.
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            MenuItem item = tabs.getMenu().getItem(i);
            if ("Settings".contentEquals(item.getTitle())) tabs.setSelectedItemId(item.getItemId());
        }
        // The logout button appears only once the settings screen is shown.
        until(a -> visible(a, R.id.logoutButton), 10000).findViewById(R.id.logoutButton).performClick();
        until(LoginActivity.class);
        // Logout shows a toast, clears the authorization and removes all cookies for the site
        // root, so getCookie returns null.
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertFalse(AuthorizeFunctions.isAuthorized());
        assertNull(CookieManager.getInstance().getCookie(ROOT));
    }

    @Test
    public void registrationFromLoginScreen() throws Exception {
        // With no registration URL the login screen's registration link opens the paywall, whose
        // "subscribe and create an account" purchase opens the registration page.
        server.setConfigVariant("login_subscription");
        // An empty registration_url makes the registration link go to the paywall.
        server.setConfigOverride(Map.of("login_settings", Map.of("registration_url", "")));
        // TestStore completes the purchase as soon as it is launched.
        TestStore.paysOnLaunch(true);
        host.launchApp(null);
        until(LoginActivity.class).findViewById(R.id.registration_text).performClick();
        Activity paywall = until(PayWallActivity.class);
        // Gives the paywall page time to load before the purchase button is pressed.
        pass(500);
        // The last argument asks for an account to be created after the purchase, which opens the
        // registration page.
        nativeFunctions(paywall).handleButton("in_app_purchase", "courier_plus_monthly", "", "true");
        until(a -> host.find(RegistrationActivity.class) != null, 10000);
        RegistrationActivity registration = host.find(RegistrationActivity.class);
        assertTrue(shadowOf(webView(registration)).getLastLoadedUrl().startsWith(PLUGINS + "/registration"));

        // The page's form, sent as the WebView would; its answer page hands the account to the app.
        String user = "newreader" + System.nanoTime() % 100000;
        // The form is posted straight to the server; its reply carries the session cookies and the
        // validation header for the new account.
        HttpsURLConnection c = post("/registration", "username=" + user + "&email=" + user + "@example.org&password=secret1");
        // Hands the cookies and header to the app as the registration answer page would, which
        // signs the app in.
        nativeFunctions(registration).handleAction("login", c.getHeaderFields().get("Set-Cookie").toArray(new String[0]),
                c.getHeaderField("x-ml-validation"));
        // Registration finishes itself and the app goes home.
        until(a -> registration.isFinishing() && a instanceof HomepageActivity, 20000);
        assertTrue(AuthorizeFunctions.isAuthorized() && AuthorizeFunctions.isRegistrationSuccess());
        // The session cookie names the newly registered user.
        assertTrue(CookieManager.getInstance().getCookie(ROOT).contains("ml_user=" + user));
    }

    @Test
    public void paywallUnpaid() {
        // The "subscription" variant starts on the paywall, which loads the subscription page.
        server.setConfigVariant("subscription");
        host.launchApp(null);
        Activity paywall = until(PayWallActivity.class);
        assertEquals(PLUGINS + "/subscription", shadowOf(webView(paywall)).getLastLoadedUrl());
        NativeFunctionsInterface page = nativeFunctions(paywall);

        // TestStore is not set to pay, so the purchase never completes: after a second the paywall
        // is still on top and the user is not subscribed.
        page.handleButton("in_app_purchase", "courier_plus_monthly", PLUGINS + "/subscription", "false");
        pass(1000);
        assertSame(paywall, host.top());
        assertFalse(AuthorizeFunctions.isSubscribed());

        // Restoring with no earlier purchase only shows a toast.
        page.handleButton("restore_purchase", "", "");
        until(a -> "No purchase found to restore".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // Closing a SUBSCRIPTION paywall ends the app (System.exit(0)), caught here.
        assertEquals(0, AppHost.exitStatusOf(() -> page.handleButton("close_screen", "", "")));
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void paywallPaidOpensHomeWithSubscriptionHeaders() {
        server.setConfigVariant("subscription");
        // This time TestStore pays as soon as the purchase starts.
        TestStore.paysOnLaunch(true);
        host.launchApp(null);
        Activity paywall = until(PayWallActivity.class);
        pass(500); // the page is read (and the paywall's own purchase query is answered) before buying
        nativeFunctions(paywall).handleButton("in_app_purchase", "courier_plus_monthly", "", "false");
        // The app thanks the user, goes home, and its /posts requests then carry the subscription
        // headers.
        until(a -> a instanceof HomepageActivity && requestWith("x-ml-subscription-id") != null, 20000);
        assertEquals("Thank you for subscribing", ShadowToast.getTextOfLatestToast());
        Map<String, String> headers = requestWith("x-ml-subscription-id").headers();
        assertEquals("courier_plus_monthly", headers.get("x-ml-subscription-id"));
        // The receipt id is the product id here.
        assertEquals("courier_plus_monthly", headers.get("x-ml-receipt-id"));
        assertEquals("true", headers.get("x-ml-is-user-subscribed"));
    }

    @Test
    public void subscriptionScreen() {
        // The "oauth_subscription" variant starts on OAuthSubscriptionActivity, whose subscribe
        // button opens the native SubscriptionActivity.
        server.setConfigVariant("oauth_subscription");
        host.launchApp(null);
        until(OAuthSubscriptionActivity.class).findViewById(R.id.btn_subscribe).performClick();
        Activity screen = until(SubscriptionActivity.class);
        TextView subscribe = screen.findViewById(R.id.subscription_activity_subscribe);
        // The button's label names the configured subscription.
        assertEquals("Subscribe to Courier Plus", subscribe.getText().toString());
        // Without a paid purchase the screen stays on top and the user is not subscribed.
        subscribe.performClick();
        pass(1000);
        assertSame(screen, host.top());
        assertFalse(AuthorizeFunctions.isSubscribed());
        // Closing the screen returns to OAuthSubscriptionActivity.
        screen.findViewById(R.id.subscription_activity_close).performClick();
        until(OAuthSubscriptionActivity.class);
    }

    @Test
    public void oauthTypesStopAtThePianoGate() {
        // Piano is disabled in tests, which both OAuth variants depend on.
        assertFalse(PianoClient.isEnabled());
        server.setConfigVariant("oauth");
        host.launchApp(null);
        Activity oauth = until(OAuthActivity.class);
        // The OAuth screen hides the native login form.
        assertEquals(View.GONE, oauth.findViewById(R.id.login_form).getVisibility());
        // Sign-in asks Piano for its host with no key; it gets none, so no login page opens.
        until(a -> "Couldn't connect to server.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The OAuth screen stays on top after the failure.
        assertSame(oauth, host.top());

        // The stored config and its cache are removed, so the second launch fetches the new
        // variant instead of reusing the first one.
        AppPreferences.removeValue("config");
        Config.instance = null;
        server.setConfigVariant("oauth_subscription");
        host.launchApp(null);
        Activity oauthSubscription = until(OAuthSubscriptionActivity.class);
        // The OAuth button is shown but has no click listener, so it cannot start a login.
        assertTrue(visible(oauthSubscription, R.id.btn_oauth));
        assertFalse(oauthSubscription.findViewById(R.id.btn_oauth).hasOnClickListeners());
        assertFalse(AuthorizeFunctions.isAuthorized());
    }

    @Test
    public void loginTypeGateRules() {
        // "1" and "true" mean the plain login type, and an unknown string falls back to DISABLED.
        assertEquals(LoginType.LOGIN, LoginType.fromString("1"));
        assertEquals(LoginType.LOGIN, LoginType.fromString("true"));
        assertEquals(LoginType.LOGIN_SUBSCRIPTION, LoginType.fromString("login_subscription"));
        assertEquals(LoginType.DISABLED, LoginType.fromString("0"));
        assertEquals(LoginType.DISABLED, LoginType.fromString("nonsense"));
        // Piano off: the config's login types are not turned into OAuth ones.
        for (String type : new String[]{"\"login\"", "1", "\"login_subscription\""}) {
            // The type is written into the JSON as is: quoted strings and a bare number 1.
            AppPreferences.putValue("config", "{\"login_settings\":{\"type\":" + type + "}}");
            Config.instance = null;
            // The raw type is the assertion message, so a failure shows which input was mapped
            // wrongly.
            assertEquals(type, type.contains("subscription") ? LoginType.LOGIN_SUBSCRIPTION : LoginType.LOGIN, LoginSettings.instance().type);
        }
    }

    @Test
    public void tokenExpiry() {
        long now = System.currentTimeMillis();
        // The argument is in seconds and is stored as an absolute epoch time in milliseconds: 3600
        // s gives now plus 3,600,000 ms, within 100,000 ms.
        AuthorizeFunctions.setTokenExpireTime(3600L);
        long expires = Long.parseLong(AppPreferences.getValue("expires_in", "0"));
        assertTrue(expires - now >= 3600_000L && expires - now < 3700_000L);
        assertFalse(AuthorizeFunctions.isTokenExpired());
        // A stored expiry two days in the past counts as expired.
        AppPreferences.putValue("expires_in", String.valueOf(now - 2 * 86400_000L));
        assertTrue(AuthorizeFunctions.isTokenExpired());

        // A returning OAuth user with an expired token: the refresh fails (Piano is off), so the
        // token gets one more day from now and the app opens home.
        AppPreferences.putValue("header", "stored-token");
        // The "oauth" variant with a stored header and an expired token goes through the refresh
        // path at launch.
        server.setConfigVariant("oauth");
        host.launchApp(null);
        until(HomepageActivity.class);
        expires = Long.parseLong(AppPreferences.getValue("expires_in", "0"));
        // The new expiry is one day (86,400,000 ms) after the test's start, with ten minutes
        // allowed for the launch.
        assertTrue(expires - now >= 86400_000L && expires - now < 86400_000L + 600_000L);
    }

    @Test
    public void subscriptionState() {
        // The config names the monthly product, while the stored purchase id below is the yearly
        // one.
        AppPreferences.putValue("config", "{\"in_app_purchase_id\":\"courier_plus_monthly\"}");
        AuthorizeFunctions.setSubscriptionStatus(true);
        AuthorizeFunctions.setPurchaseId("courier_plus_yearly");
        // When subscribed, the stored purchase id is sent as both subscription and receipt id.
        Map<String, String> headers = AuthorizeFunctions.getHttpHeaders();
        assertEquals("courier_plus_yearly", headers.get("x-ml-subscription-id"));
        assertEquals("courier_plus_yearly", headers.get("x-ml-receipt-id"));
        assertEquals("true", headers.get("x-ml-is-user-subscribed"));
        // Subscribed users get ml_user_is_subscribed=1 appended to the subscription link.
        assertTrue(AuthorizeFunctions.updateLinkIfNeeded(PLUGINS + "/subscription").endsWith("?ml_user_is_subscribed=1"));

        // Once unsubscribed, no subscription id is sent, the purchase id falls back to the
        // config's product and the link is left unchanged.
        AuthorizeFunctions.setSubscriptionStatus(false);
        headers = AuthorizeFunctions.getHttpHeaders();
        assertNull(headers.get("x-ml-subscription-id"));
        assertEquals("false", headers.get("x-ml-is-user-subscribed"));
        assertEquals("courier_plus_monthly", AuthorizeFunctions.getPurchaseId());
        assertEquals(PLUGINS + "/subscription", AuthorizeFunctions.updateLinkIfNeeded(PLUGINS + "/subscription"));
    }

    private Activity until(java.util.function.Predicate<Activity> done, long ms) {
        // The predicate is checked against the activity on top, and the waited-for activity is
        // returned.
        return host.runTimedUntil(done, ms);
    }

    private Activity until(Class<? extends Activity> cls) {
        // Waits up to 20 s for an activity of the given class.
        return until(cls::isInstance, 20000);
    }

    /** Lets the app run (its clock too) for a while with nothing to wait for. */
    private void pass(long ms) {
        // The predicate turns true only once the wall clock passes end; the limit adds 5 s so the
        // wait can never time out before then.
        long end = System.currentTimeMillis() + ms;
        until(a -> System.currentTimeMillis() > end, ms + 5000);
    }

    private static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The sign-in button's click listener reads both fields, so they are set first.
        login.findViewById(R.id.btn_sign_in).performClick();
    }

    private static String dialogMessage() {
        // Empty string when no dialog has been shown, so callers can call contains() on the
        // result.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static boolean visible(Activity a, int id) {
        // isShown is true only if the view and all its ancestors are visible; a view missing from
        // the layout counts as not visible.
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    private StubServer.Request requestWith(String header) {
        // The first recorded /posts request carrying the header, or null while none has been sent
        // yet.
        return server.requests().stream().filter(r -> r.headers().containsKey(header) && r.path().contains("/posts"))
                .findFirst().orElse(null);
    }

    private static android.webkit.WebView webView(Activity a) {
        // The WebView of a paywall or registration screen.
        return a.findViewById(R.id.webView);
    }

    private static NativeFunctionsInterface nativeFunctions(Activity a) {
        // The object registered on the WebView under "nativeFunctions"; calling its methods does
        // what the page's script would.
        return (NativeFunctionsInterface) shadowOf(webView(a)).getJavascriptInterface("nativeFunctions");
    }

    /** A form POST to the stand-in's plugin API, as a page or the login task sends it. */
    private static HttpsURLConnection post(String path, String form) throws Exception {
        // Opens a connection to the plugin API path; setDoOutput makes it send the form as a POST
        // body.
        HttpsURLConnection c = (HttpsURLConnection) new URL(PLUGINS + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and its stream closed before the response code is read, which sends
        // the request.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test, so callers can read headers and cookies from the
        // reply.
        assertEquals(200, c.getResponseCode());
        return c;
    }
}
