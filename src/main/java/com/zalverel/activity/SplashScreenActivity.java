/*
 * Launch screen that decides where the app goes at startup. handleLoginAction first loads the
 * config and shows the welcome screen once. It then routes by login type to the homepage, a login
 * screen or the paywall. Each asynchronous step calls handleLoginAction again, and each pass
 * re-reads the stored state: config loading, token refresh, the purchase query and the
 * welcome-screen result. Child screens use request codes 500 (login), 502 (welcome) and 503
 * (paywall). Push and deep-link data are collected into the intent's extras and passed on to
 * HomepageActivity.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.push.NotificationManager;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.ConfigLoadingTask;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.OAuthException;
import com.zalverel.tools.PianoClient;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.ui.homepage.HomepageOptions;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.List;

public class SplashScreenActivity extends BaseFragmentActivity implements OneSignalNotificationOpenedHandler.OpenedFromPushListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {
    /**
     * Keys for extras on the splash intent; push data is copied into the first four, and
     * EXTRA_LOGOUT is checked in onNewIntent.
     */
    public static final String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";
    public static final String EXTRA_IS_FROM_LINKING = "EXTRA_IS_FROM_LINKING";
    public static final String EXTRA_LOGOUT = "LOGOUT";

    private ProgressBar progress;
    private RelativeLayout layoutError;
    private Button retryConnection;
    /**
     * Guards against starting the login screen twice, since handleLoginAction can run several
     * times in one launch.
     */
    private boolean isLoginShowed = false;
    /**
     * Null means purchases have not been checked yet. Each login-type block creates it on its
     * first pass. Its onPurchasesUpdated reruns routing, which then takes the non-null branch.
     */
    private BillingManager billingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is cleared so only the layout's splash image is drawn.
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.splashscreen_with_progress);
        ImageView splashImage = findViewById(R.id.splash_image);

        splashImage.setImageResource(R.drawable.splash);

        String oneSignalAppId = AppResources.getString(R.string.onesignal_app_id);
        // Push handling is wired only when a OneSignal app id is configured; pending push data is
        // then copied into the intent.
        if (oneSignalAppId != null && !oneSignalAppId.isEmpty()) {
            NotificationManager.setNotificationOpenedListener(this);
            addOneSignalParamsToIntent();
        }

        // Appetizer Plugin
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields the default, which the length check skips.
            String appetizerUrl = bundle.getString("plugin_url", "");
            if (appetizerUrl.length() > 0) {
                AppPreferences.putValue("appetizer_url", appetizerUrl);
            }
        }

        layoutError = findViewById(R.id.layout_error);
        retryConnection = findViewById(R.id.btn_retry_connection);
        progress = findViewById(R.id.splash_progress);
        // The spinner is tinted with the configured color, with white passed to safeParseColor as
        // the fallback.
        progress.getIndeterminateDrawable()
                .setColorFilter(Utils.safeParseColor(getBaseContext().getString(R.string.splash_screen_spinner_color), getResources().getColor(R.color.white)), android.graphics.PorterDuff.Mode.MULTIPLY);

        // A config that is already loaded lets routing run offline; otherwise, without internet,
        // the error view is shown.
        if(CommonFunctions.hasInternet() || Config.isLoaded()) {
            handleLoginAction();
        }else{
            showConnectionErrorMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OneSignalNotificationOpenedHandler.removeListener(this);
    }

    @Override
    public void onOpenedFromPush(int postId, String postUrl) {
        getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
        // A post id of 0 or less and a null URL are not stored; loadHomepage later reads whatever
        // was put here.
        if (postId > 0) getIntent().putExtra(EXTRA_POST_ID, postId);
        if (postUrl != null) getIntent().putExtra(EXTRA_URL, postUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After login (500) or the paywall (503), the homepage loads whatever the result code;
        // after the welcome screen (502), routing runs again.
        switch (requestCode) {
            case 500:
            case 503:
                loadHomepage();
                break;
            case 502:
                handleLoginAction();
                break;
        }
    }

    private void showConnectionErrorMessage(){
        progress.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        retryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pressing retry while still offline does nothing; once online, routing reruns and
                // the spinner replaces the error view.
                if (CommonFunctions.hasInternet()){
                    handleLoginAction();
                    progress.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean handleWelcomeScreen() {
        String welcomeUrl = Config.instance().welcomeScreenUrl;
        MySharedPreferences prefs = new MySharedPreferences(getBaseContext());
        // Shown while a welcome URL is configured and its confirm button has not been pressed.
        // Returning true stops the current routing pass until result 502 arrives.
        if (!welcomeUrl.isEmpty() && !prefs.getPreferenceWelcomeScreenConfirmPressed()) {
            Intent intent = new Intent(getApplicationContext(), WelcomeScreenActivity.class);
            intent.putExtra("welcome_screen_url", welcomeUrl);
            startActivityForResult(intent, 502);
            return true;
        }

        return false;
    }

    private void handleLoginAction() {

        // Routing needs the config, so it is loaded asynchronously and handleLoginAction runs
        // again on success.
        if (!Config.isLoaded()) {
            loadConfig();
            return;
        }

        if(handleWelcomeScreen()){
            return;
        }

        // Each login type has its own independent if block below; the state is read once per pass.
        LoginType type = LoginSettings.instance().type;
        boolean isAuthorized = AuthorizeFunctions.isAuthorized();
        boolean isSubscribed = AuthorizeFunctions.isSubscribed();

        if(type == LoginType.DISABLED){
            loadHomepage();
        }

        // Checks run in order. An authorized user with an expired token is refreshed, and the
        // callback reruns routing. An authorized or subscribed user goes home. On the first
        // unauthorized pass a BillingManager is created to check purchases, and the login screen
        // also opens at once if the Piano sandbox flag is set. Later passes open the login screen.
        if (type == LoginType.OAUTH || type == LoginType.OAUTH_SUBSCRIPTION) {
            boolean isTokenExpire = AuthorizeFunctions.isTokenExpired();

            if (isAuthorized && isTokenExpire) {
                refreshOAuthToken();
            } else if (isAuthorized || isSubscribed) {
                loadHomepage();
            } else if(billingManager == null) {
                billingManager = new BillingManager(this, this, this);
                if(AppResources.getBoolean(R.bool.UsePianoSandbox)) {
                    showLoginActivity();
                }
            } else {
                showLoginActivity();
            }
        }

        if (type == LoginType.LOGIN) {
            if (isAuthorized){
               loadHomepage();
            } else {
                showLoginActivity();
            }
        }

        // Example: an unauthorized user with no purchases. Pass 1 creates the BillingManager.
        // onPurchasesUpdated([]) marks the user unsubscribed and reruns. Pass 2 opens the paywall,
        // whose 503 result loads the homepage.
        if (type == LoginType.SUBSCRIPTION) {
            if(isAuthorized || isSubscribed ) {
                loadHomepage();
            } else if (billingManager == null) {
                    billingManager = new BillingManager(this, this, this);
            } else {
                showSubscription();
            }
        }

        // Same sequence as SUBSCRIPTION, except that after the purchase check an unsubscribed user
        // is sent to the login screen.
        if ( type == LoginType.LOGIN_SUBSCRIPTION){
            if (isAuthorized || isSubscribed ) {
                loadHomepage();
            } else if (billingManager == null) {
                billingManager = new BillingManager(this, this, this);
            } else {
                showLoginActivity();
            }
        }
    }

    private void loadHomepage() {
        Intent intent = new Intent(getApplicationContext(), HomepageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // 0 means no post; it is passed on as null.
        int postId = getIntent().getIntExtra(EXTRA_POST_ID, 0);
        // A deep link hands its URL (the splash's data) on like a push's URL.
        String postUrl = getIntent().getData() != null ? getIntent().getDataString() : getIntent().getStringExtra(EXTRA_URL);

        // An intent carrying "google.message_id" also counts as opened from a push.
        boolean isFromPush = getIntent().hasExtra(EXTRA_IS_FROM_PUSH)
                || getIntent().hasExtra("google.message_id");

        boolean isFromLinking = getIntent().getData() != null;

        HomepageOptions options = new HomepageOptions(
                postId == 0 ? null : postId,
                postUrl,
                isFromPush,
                isFromLinking
        );
        HomepageActivity.startActivity(this, options);
        // The splash finishes so back from the homepage does not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A logout request delivered to the running splash clears the stored authorization.
        if (intent.getBooleanExtra(SplashScreenActivity.EXTRA_LOGOUT, false)) {
            AuthorizeFunctions.authorizationLogout();
        }
    }

    /**
     * Copies any post id or URL held by the push handler into this intent, then resets the
     * handler's values so the same push data is not picked up again.
     */
    private void addOneSignalParamsToIntent() {
        int postId = OneSignalNotificationOpenedHandler.getPostId();
        if (postId > 0) {
            getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(EXTRA_POST_ID, OneSignalNotificationOpenedHandler.getPostId());
        }

        if (OneSignalNotificationOpenedHandler.getPostUrl() != null) {
            getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(EXTRA_URL, OneSignalNotificationOpenedHandler.getPostUrl());
        }

        OneSignalNotificationOpenedHandler.postIdToDefaultValue();
        OneSignalNotificationOpenedHandler.postUrlToDefaultValue();
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {
        // Same rule as the paywall: any purchase means subscribed. Routing then reruns with
        // billingManager already set.
        if (purchases.size() > 0) {
            AuthorizeFunctions.setSubscriptionStatus(true);
            AuthorizeFunctions.setPurchaseId(purchases.get(0).getSkus().get(0));
        } else {
            AuthorizeFunctions.setSubscriptionStatus(false);
        }
        handleLoginAction();
    }

    @Override
    public void onServiceConnected() {
    }

    private void showLoginActivity(){
        // The flag is set before the screen starts, so later routing passes cannot open a second
        // login screen.
        if (isLoginShowed) return;

        Intent loginIntent;
        isLoginShowed = true;
        // OAUTH and OAUTH_SUBSCRIPTION get their own screens; every other type uses LoginActivity,
        // whose result 500 loads the homepage.
        switch (LoginSettings.instance().type){
            case OAUTH:
                    loginIntent = new Intent(this, OAuthActivity.class);
                break;
            case OAUTH_SUBSCRIPTION:
                    loginIntent = new Intent(this, OAuthSubscriptionActivity.class);
                break;
            default:
                loginIntent = new Intent(this, com.zalverel.activity.LoginActivity.class);
                break;
        }
        startActivityForResult(loginIntent, 500);
    }

    private void showSubscription() {
        // The paywall receives the subscription page URL under its URL_EXTRA key; result 503 loads
        // the homepage.
        String subscriptionUrl = SettingsUtils.getSubscriptionUrl();
        Intent intent = new Intent(this, PayWallActivity.class);
        intent.putExtra(PayWallActivity.URL_EXTRA, subscriptionUrl);
        startActivityForResult(intent, 503);
    }

    private void loadConfig() {
        // The config loads on the shared thread pool; success reruns routing and failure shows the
        // retry view.
        new ConfigLoadingTask(
                new AllDataLoadingCallback() {
                    @Override
                    public void onLoadedSuccessfully() {
                        handleLoginAction();
                    }

                    @Override
                    public void onLoadingFailed() {
                        showConnectionErrorMessage();
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshOAuthToken() {
        AuthorizeFunctions.refreshToken(new PianoClient.RefreshTokenCallback() {
            @Override
            public void onFailure(OAuthException exception) {
                // A failure with exactly the message "Do not permissions" clears the stored header
                // and refresh token. Any other failure moves the expiry a day later. Both cases
                // then rerun routing.
                if(exception.getMessage() != null && exception.getMessage().equals("Do not permissions")){
                    AuthorizeFunctions.setAuthorizationHeader("");
                    AuthorizeFunctions.setRefreshToken("");
                }else{
                    AuthorizeFunctions.addDayToTokenExpireTime();
                }
                handleLoginAction();
            }

            @Override
            public void onSuccess(String token, String refreshToken, Long expireTime) {
                // The new token, refresh token and expiry are stored before routing reruns, so the
                // next pass reads them.
                AuthorizeFunctions.setAuthorizationHeader(token);
                AuthorizeFunctions.setRefreshToken(refreshToken);
                AuthorizeFunctions.setTokenExpireTime(expireTime);
                handleLoginAction();
            }
        });
    }
}
