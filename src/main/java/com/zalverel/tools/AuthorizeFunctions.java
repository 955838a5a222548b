/*
 * Keeps the user's login and subscription state in app preferences and derives from it the HTTP
 * headers and URL parameter sent to the backend. A non-empty authorization header is what makes
 * the user count as logged in, and a change in either that state or the subscription flag clears
 * cached posts. Token refresh, verification and premium checks go through PianoClient, and
 * verification results are written back here and announced by local broadcast. Logout wipes stored
 * credentials, cookies and web storage, and the complete variant restarts the app at the splash
 * screen.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ml.MassisPost.R;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.config.type.CommentsSystem;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.core5.net.URIBuilder;

public class AuthorizeFunctions {
    public static void authorizationLogout() {
        // Clearing the header goes through setAuthorizationHeader, which drops cached posts if the
        // user was logged in.
        setRegistrationState(false);
        setAuthorizationHeader("");
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        WebStorage.getInstance().deleteAllData();
        AppPreferences.removeValue("tokenStorage");
    }

    public static void authorizationLogoutCompleteProcess() {
        authorizationLogout();
        Intent i = new Intent(BaseApplication.getContext(), SplashScreenActivity.class);
        i.putExtra("LOGOUT", true);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // removes the existing back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        BaseApplication.getContext().startActivity(i);
    }

    public static String getAuthorizationHeader() {
        return AppPreferences.getValue("header", "");
    }

    public static void setAuthorizationHeader(String header) {
        // The old header is checked before it is overwritten, so posts are cleared only on a login
        // or logout transition: old empty and new abc clears, old abc and new def does not.
        if ((isAuthorized() && header.isEmpty())
            || (!isAuthorized() && !header.isEmpty())) {
            DatabaseFunctions.clearPostsFromDb(BaseApplication.getContext());
        }

        AppPreferences.putValue("header", header);
    }

    private static String getRefreshToken() {
        return AppPreferences.getValue("refresh_token", "");
    }

    public static void setRefreshToken(String header) {
        AppPreferences.putValue("refresh_token", header);
    }

    public static boolean isTokenExpired() {
        // Both sides are epoch milliseconds; with no stored expiry the default 0 makes the token
        // count as expired.
        long currentDateTime = new Date().getTime();
        return currentDateTime > Long.valueOf(AppPreferences.getValue("expires_in", "0"));
    }

    public static void setTokenExpireTime(Long expire_in) {
        Date currentDate = new Date();
        long timeInSeconds = currentDate.getTime();
        // expire_in is in seconds and Date.getTime() in milliseconds, so 3600 stores now plus
        // 3,600,000; a null argument fails on unboxing.
        AppPreferences.putValue("expires_in", String.valueOf(timeInSeconds + expire_in * 1000));
    }

    public static String updateLinkIfNeeded(String url) {
        if (isSubscribed()) {
            try {
                // The parameter is appended even if one is present, so page?x=1 becomes
                // page?x=1&ml_user_is_subscribed=1; an unparsable URL is returned unchanged.
                url = new URIBuilder(url).addParameter("ml_user_is_subscribed", "1").build().toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    public static WebResourceRequest updateWebResourceRequestIfNeeded(WebResourceRequest request) {
        // Only the URL differs from the wrapped request: it is recomputed on every getUrl call,
        // and all other getters delegate to the original.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(updateLinkIfNeeded(request.getUrl().toString()));
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }

    public static void addDayToTokenExpireTime() {
        // One day in seconds, the unit setTokenExpireTime expects.
        long expire_in = 60 * 60 * 24; // 1 day

        setTokenExpireTime(expire_in);
    }

    public static void refreshToken(PianoClient.RefreshTokenCallback callback) {
        PianoClient.instance().requestRefreshToken(getRefreshToken(), callback);
    }

    public static void updateOAuthState(final String token) {
        PianoClient.instance().verifyUser(token, new PianoClient.VerifyCallback() {
            @Override
            public void onFailure(OAuthException e) {
                Intent intent = new Intent("updated-oauth-state");
                // Only this exact failure message is treated as denied; any other failure still
                // broadcasts granted as true.
                if(e.getMessage() != null && e.getMessage().equals("Do not permissions"))
                    intent.putExtra("granted", false);
                else
                    intent.putExtra("granted", true);
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
            }

            @Override
            public void onSuccess(String refresh_token, Long expires_in) {
                Intent intent = new Intent("updated-oauth-state");
                intent.putExtra("granted", true);
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);

                // The verified token becomes the authorization header, so this also clears cached
                // posts when the user was not logged in before.
                AuthorizeFunctions.setAuthorizationHeader(token);
                AuthorizeFunctions.setRefreshToken(refresh_token);
                AuthorizeFunctions.setTokenExpireTime(expires_in);
            }
        });
    }

    public static void checkPremiumStatus(PianoClient.PremiumCallback callback) {
        // When Piano is disabled the callback is never invoked; otherwise the value stored under
        // token is sent.
        if (PianoClient.isEnabled()) {
            String refresh_token = AppPreferences.getValue("token", "");
            PianoClient.instance().checkPremium(refresh_token, callback);
        }
    }

    private static String getCommentsHeaders() {
        return AppPreferences.getValue("x-ml-commenter", "");
    }

    public static void setCommentsHeaders(String header) {
        AppPreferences.putValue("x-ml-commenter", header);
    }

    public static boolean isCommentsHeaders() {
        return !AppPreferences.getValue("x-ml-commenter", "").isEmpty();
    }

    public static boolean isRegistrationSuccess() {
        return AppPreferences.getValue("registration_success", false);
    }

    public static void setRegistrationState(boolean state) {
        AppPreferences.putValue("registration_success", state);
    }

    public static String getPurchaseId() {
        String inAppPurchase = SubscriptionSettings.instance().inAppPurchaseId;
        String purchaseId = AppPreferences.getValue("x-ml-subscription-id", "");

        // A stored subscription id wins; an empty one falls back to the configured in-app purchase
        // id.
        return !purchaseId.isEmpty() ? purchaseId : inAppPurchase;
    }

    public static void setPurchaseId(String header) {
        AppPreferences.putValue("x-ml-subscription-id", header);
    }

    public static void setSubscriptionStatus(boolean status) {
        boolean isSubscribed = isSubscribed();

        // Cookies and cached posts are dropped only when the flag actually changes; unsubscribing
        // also forgets the stored purchase id, so getPurchaseId returns the configured one again.
        if (isSubscribed != status) {
            CookieManager.getInstance().removeAllCookie();
            DatabaseFunctions.clearPostsFromDb(BaseApplication.getContext());
        }

        if (status == false) {
            setPurchaseId("");
        }

        AppPreferences.putValue("subscribed", status);
    }

    public static Map<String, String> getHttpHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Platform and the subscribed flag, as true or false, are always sent; the subscription
        // and receipt ids both carry the purchase id, and only while subscribed.
        headers.put("x-ml-platform", "Android");
        if (AuthorizeFunctions.isSubscribed()) {
            headers.put("x-ml-subscription-id", AuthorizeFunctions.getPurchaseId());
            headers.put("x-ml-receipt-id", AuthorizeFunctions.getPurchaseId());
        }
        headers.put("x-ml-is-user-subscribed", String.valueOf(AuthorizeFunctions.isSubscribed()));
        if (AuthorizeFunctions.isAuthorized()) {
            // The validation header needs both a logged-in user and the verification header
            // enabled.
            if (AuthorizeFunctions.isVerificationHeaderEnabled()) {
                headers.put("x-ml-validation",
                        AuthorizeFunctions.getAuthorizationHeader());
            }
        }

        if (CommentsSettings.instance().system != CommentsSystem.DISABLED && !AuthorizeFunctions.getCommentsHeaders().isEmpty()) {
            headers.put("x-ml-commenter",
                    AuthorizeFunctions.getCommentsHeaders());
        }

        return headers;
    }

    public static boolean isVerificationHeaderEnabled() {
        boolean disableForAuthorization  = AppResources.getBoolean(R.bool.disable_verification_header);
        boolean isPianoEnabled = PianoClient.isEnabled();

        // False only when Piano is enabled and the resource flag disables the header; without
        // Piano the header is always enabled.
        return !isPianoEnabled || !disableForAuthorization;
    }

    public static boolean isSubscribed() {
        return AppPreferences.getValue("subscribed", false);
    }

    public static boolean isAuthorized() {
        return !getAuthorizationHeader().equals("");
    }

    public static boolean isSubscribedOrAuthorized() {
        // The non-short-circuit or reads both preferences, with the same result as ||.
        return isSubscribed() | isAuthorized();
    }
}
