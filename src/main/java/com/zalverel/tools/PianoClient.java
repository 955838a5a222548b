/*
 * Handles sign-in, sign-out, token refresh, token verification and premium-access checks against
 * the Piano identity and access APIs. A lazily created singleton holds the sandbox or production
 * base URLs and a prebuilt authorize path. Sign-in first resolves a deployment host, caches it in
 * a static field, and then opens the authorize page in WebActivity. The sign-out, refresh, verify
 * and premium checks are OkHttp calls on one shared client, and their results are posted back to
 * the main thread. Refresh and verify both chain into checkPremium, which stores the token in
 * preferences and decides access from an access list or from conversions matched against
 * configured resource ids. initialize must run before instance() returns anything other than null.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.NavigationType;
import com.zalverel.network.piano.PianoAccessListResponse;
import com.zalverel.network.piano.PianoAccessListResponseForRid;
import com.zalverel.ui.web.WebActivity;
import com.zalverel.ui.web.WebOptions;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PianoClient {
    /**
     * Set once by initialize and returned by instance(); it stays null until initialize has run.
     */
    private static PianoClient instance;
    /**
     * OkHttp delivers responses on its own worker threads, so results are posted through this
     * main-looper handler before callers or UI code see them.
     */
    private static final Handler HANDLER_MAIN_THREAD = new Handler(Looper.getMainLooper());

    /**
     * Static cache for the host returned by requestDeploymentHost. An empty value means it has not
     * been fetched yet, so signIn requests it first; once set, later sign-ins skip that request.
     */
    private static String deploymentHost = "";

    /**
     * Preferences key: checkPremium writes each non-empty token under it, and injectUserInfoPiano
     * reads it back.
     */
    public static final String TOKEN_STORAGE_KEY = "tokenStorage";

    private final Context context;
    /**
     * Passed to startActivityForResult when the stored context is an Activity.
     */
    private final int requestCode;
    private final String aid;
    private final String client_secret;
    /**
     * Used only by requestDeploymentHost; all identity and access calls use idEndpointUrl.
     */
    private final String apiEndpointUrl;
    private final String idEndpointUrl;
    /**
     * Relative authorize path with its query string, built once in Builder.build and joined to the
     * deployment host in startActivity.
     */
    private final String authPath;

    /**
     * Sent as redirect_uri in the authorize query built by Builder.build.
     */
    public static final String REDIRECT_URI_HOST = "https://pianoredirect.com";

    private static final String BASE_URL_SANDBOX = "https://sandbox.tinypass.com/";
    private static final String BASE_URL_API_PROD = "https://buy.tinypass.com/";
    private static final String BASE_URL_OAUTH_PROD = "https://dashboard.tinypass.com/";

    private static final String URL_DEPLOYMENT_HOST = "api/v3/anon/mobile/sdk/id/deployment/host";

    private static final String URL_AUTHORIZE = "id/api/v1/identity/vxauth/authorize";
    private static final String URL_SIGN_OUT = "id/api/v1/identity/logout";
    private static final String URL_REFRESH_TOKEN = "id/api/v1/identity/token";
    private static final String URL_VERIFY_TOKEN = "id/api/v1/identity/token/verify";
    private static final String URL_CHECK_PREMIUM = "api/v3/access/list";
    private static final String URL_CHECK_PREMIUM_USING_PIANO = "api/v3/conversion/list";

    /**
     * Called on the main thread by verifyUser. onSuccess fires only after the token verifies and
     * checkPremium reports access.
     */
    public interface VerifyCallback {
        void onSuccess(String Refresh, Long expiresIn);
        void onFailure(OAuthException e);
    }

    /**
     * Called on the main thread by checkPremium with the access decision, or with a failure for
     * network, HTTP or parse errors.
     */
    public interface PremiumCallback {
        void onSuccess(boolean hasAccess);
        void onFailure(OAuthException e);
    }

    /**
     * Called on the main thread by requestRefreshToken. onSuccess carries the new tokens only when
     * the refreshed access token also passes checkPremium.
     */
    public interface RefreshTokenCallback {
        void onSuccess(String token, String refreshToken, Long expiresIn);
        void onFailure(OAuthException e);
    }

    public interface OAuthCallback {
        void onSuccess();
        void onFailure(OAuthException e);
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; later calls keep the first
     * instance and its context. Request code is 501 and the sandbox choice comes from the resource
     * flag.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new Builder(context, "", "")
                    .requestCode(501)
                    .sandbox(AppResources.getBoolean(R.bool.UsePianoSandbox))
                    .build();
        }
    }

    /**
     * Returns false in every case, whether or not initialize has run.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Returns null until initialize has been called.
     */
    public static synchronized PianoClient instance() {
        return instance;
    }

    /**
     * Collects the constructor inputs; requestCode and sandbox default to 0 and false if their
     * setters are not called.
     */
    public static class Builder {
        private final Context context;
        private final String client_secret;
        private final String aid;
        private int requestCode;
        private boolean sandbox;

        public Builder(Context context, String aid, String client_secret) {
            this.context = context;
            this.client_secret = client_secret;
            this.aid = aid;
        }

        Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        Builder sandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        /**
         * In sandbox mode both identity and API calls share one base URL. In production, identity
         * calls go to the dashboard host and API calls go to the buy host.
         */
        public PianoClient build() {
            String idEndpointUrl;
            String apiEndpointUrl;
            if (sandbox) {
                idEndpointUrl = BASE_URL_SANDBOX;
                apiEndpointUrl = BASE_URL_SANDBOX;
            } else {
                idEndpointUrl = BASE_URL_OAUTH_PROD;
                apiEndpointUrl = BASE_URL_API_PROD;
            }

            // The path choice reads the resource flag directly rather than this builder's sandbox
            // field: the flag selects "id", otherwise the full authorize path. Uri.Builder encodes
            // the query values.
            String authPath = new Uri.Builder()
                    .encodedPath(AppResources.getBoolean(R.bool.UsePianoSandbox) ? "id" : URL_AUTHORIZE)
                    .appendQueryParameter("client_id", aid)
                    .appendQueryParameter("response_type", "token")
                    .appendQueryParameter("redirect_uri", PianoClient.REDIRECT_URI_HOST)
                    .appendQueryParameter("force_redirect", "1")
                    .build()
                    .toString();
            return new PianoClient(context, requestCode, aid, client_secret, idEndpointUrl,  apiEndpointUrl, authPath);
        }
    }

    private PianoClient(Context context, int requestCode, String aid,
                        String client_secret, String idEndpointUrl, String apiEndpointUrl, String authPath) {
        this.context = context;
        this.requestCode = requestCode;
        this.aid = aid;
        this.client_secret = client_secret;
        this.idEndpointUrl = idEndpointUrl;
        this.apiEndpointUrl = apiEndpointUrl;
        this.authPath = authPath;
    }

    /**
     * Clears and flushes every WebView cookie first, so the authorize page opens without cookies
     * from an earlier session.
     */
    public void signIn(boolean disableToolbar) {
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookies(null);
        cm.flush();

        // A cached host opens the page at once; otherwise the host is fetched and this method
        // continues in the callback.
        if (!deploymentHost.isEmpty()) {
            startActivity(disableToolbar);
        } else {
            requestDeploymentHost(new HostCallback() {
                @Override
                public void onSuccess(final String host) {
                    // requestDeploymentHost calls back on an OkHttp thread, so the host is cached
                    // and the activity started on the main thread, where deploymentHost is also
                    // read.
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            deploymentHost = host;
                            startActivity(disableToolbar);
                        }
                    });
                }

                @Override
                public void onFailure(OAuthException e) {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            // A host lookup failure only shows a toast; nothing reaches the
                            // caller.
                            Toast.makeText(context, "Couldn't connect to server.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * The outcome arrives through oAuthCallback on the main thread.
     */
    public void signOut(String token, OAuthCallback oAuthCallback) {
        requestSignOut(token, oAuthCallback);
    }

    private void startActivity(boolean disableToolbar) {
        // Joins the cached deployment host with authPath, which already carries the client_id,
        // response_type, redirect_uri and force_redirect parameters.
        Uri uri = Uri.parse(deploymentHost).buildUpon().encodedPath(authPath).build();

        WebOptions options = new WebOptions("", uri.toString(), NavigationType.OAUTHLINK.toString(),
                true, false, disableToolbar, true);
        Intent intent = WebActivity.newIntent(BaseApplication.getContext(), options);

        if (context instanceof  Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            // Required when the context is not an Activity, such as the application context
            // stored by initialize. A new task would cancel a result at once, so only here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The token travels as a query parameter. Any 2xx response counts as success, and the body is
     * never read, only closed.
     */
    private void requestSignOut(final String token, final OAuthCallback callback) {
        final Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon()
                .encodedPath(URL_SIGN_OUT)
                .appendQueryParameter("client_id", aid)
                .appendQueryParameter("token", token);

        final Request request = new Request.Builder()
                .url(builder.build().toString())
                .get()
                .build();

        OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                HANDLER_MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new OAuthException("Sign out failed", e));
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                // isSuccessful looks only at the status code, so closing the unread body first
                // does not affect the check.
                response.close();
                if (response.isSuccessful()) {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } else {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Sign out failed"));
                        }
                    });
                }
            }
        });
    }

    /**
     * POSTs a refresh_token grant as a form body. A successful response is parsed into Verify and
     * then checked with checkPremium using the new access token, which also stores that token in
     * preferences. A refresh that succeeds but lacks access is reported as "Verify failed", and
     * only HTTP or network errors report "Refresh failed".
     */
    void requestRefreshToken(final String refresh_token, final RefreshTokenCallback callback) {
        final Uri.Builder uri = Uri.parse(idEndpointUrl).buildUpon().encodedPath(URL_REFRESH_TOKEN);

        FormBody body = new FormBody.Builder()
                .add("client_id", aid)
                .add("client_secret", client_secret)
                .add("grant_type", "refresh_token")
                .add("redirect_uri", "example.com")
                .add("refresh_token", refresh_token)
                .build();

        final Request request = new Request.Builder()
                .url(uri.build().toString())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(body)
                .build();

        okhttp3.Call call = OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                HANDLER_MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new OAuthException("Refresh failed", e));
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                ResponseBody body = response.body();
                // Any non-2xx status, or a missing body, ends here without reading further.
                if (response.isSuccessful() && body != null) {
                    try {
                        // Gson fills Verify's fields by matching JSON keys to field names; missing
                        // keys leave them null.
                        final Verify verify = new Gson().fromJson(body.string(), Verify.class);
                        // Get the refresh token, access token and the expire time.
                        //and chack permissions...
                        checkPremium(verify.access_token, new PianoClient.PremiumCallback() {

                            @Override
                            public void onSuccess(boolean hasAccess) {
                                if (hasAccess) {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(verify.access_token, verify.refresh_token, verify.expires_in);
                                        }
                                    });
                                } else {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure(new OAuthException("Verify failed"));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(OAuthException e) {


                                HANDLER_MAIN_THREAD.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(new OAuthException("Verify failed"));
                                    }
                                });
                            }
                        });


                    } catch (IOException e) {
                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new OAuthException("Verify failed"));
                            }
                        });
                    }

                } else {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Refresh failed"));
                        }
                    });
                }
            }
        });
    }

    /**
     * GETs the verify endpoint with the token in the query, then runs checkPremium on that same
     * token. The caller receives refresh_token and expires_in from the verify response, but only
     * when access is granted.
     */
    void verifyUser(final String token, final VerifyCallback callback) {
        final Uri.Builder uri = Uri.parse(idEndpointUrl).buildUpon().encodedPath(URL_VERIFY_TOKEN)
                .appendQueryParameter("client_id", aid)
                .appendQueryParameter("token", token);

        final Request request = new Request.Builder()
                .url(uri.build().toString())
                .get()
                .build();

        okhttp3.Call call = OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                HANDLER_MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new OAuthException("Verify failed", e));
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    try {
                        // Strips a callback-style wrapper before parsing. For example,
                        // null({"expires_in":60}) becomes {"expires_in":60}. Any other occurrence
                        // of "})" inside the body is shortened too.
                        final Verify verify = new Gson().fromJson(body.string().replace("null(","")
                                .replace("})","}"), Verify.class);

                        checkPremium(token, new PianoClient.PremiumCallback() {

                            @Override
                            public void onSuccess(boolean hasAccess) {
                                if (hasAccess) {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(verify.refresh_token, verify.expires_in);
                                        }
                                    });
                                } else {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Denied access and a failed premium check produce the
                                            // same message, so the caller cannot tell them apart.
                                            callback.onFailure(new OAuthException("Do not permissions"));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(OAuthException e) {


                                HANDLER_MAIN_THREAD.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(new OAuthException("Do not permissions"));
                                    }
                                });
                            }
                        });


                    } catch (IOException e) {
                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new OAuthException("Verify failed"));
                            }
                        });
                    }

                } else {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Verify failed"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing without a stored token. Otherwise it fetches the user's conversion list and
     * hands the JSON to the page in the WebView. Network failures and non-object bodies end
     * silently with no script run.
     */
    public void injectUserInfoPiano(WebView webView) {
        String t = AppPreferences.getValue(TOKEN_STORAGE_KEY, "");
        if (t == null || t.equals( "")) {
            return;
        }
        final Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon()
                .encodedPath(URL_CHECK_PREMIUM_USING_PIANO)
                .appendQueryParameter("aid", aid)
                .appendQueryParameter("user_token", t);

        final Request request = new Request.Builder()
                .url(builder.build().toString())
                .get()
                .build();

        // Uses a new client rather than OkHttpClientHolder, so the holder's read and write
        // timeouts do not apply here.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                final String jsonString;
                try {
                    // Round-tripping through JSONObject rejects bodies that are not a JSON object,
                    // so only object text is pasted into the script below.
                    jsonString = new JSONObject(response.body().string()).toString();
                } catch (JSONException e) {
                    return;
                }
                // evaluateJavascript has to run on the WebView's UI thread, so the script is
                // posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    //We got info about user from Piano API, now we will send it to webView.
                        String js = String.format(
                            "var userInfoPiano = %s; " +
                            "window.postMessage({type: 'userInfoPianoReady', data: userInfoPiano}, '*')",
                                jsonString
                        );
                        // The script defines userInfoPiano with the JSON and posts a message of
                        // type userInfoPianoReady to the page's own window for any listener in the
                        // page.
                        webView.evaluateJavascript(js, null);
                    }
                });
            }
        });
    }

    /**
     * A non-empty token overwrites the stored one, while an empty token leaves the stored value as
     * it is. The configured plan list chooses the check: an empty list uses the access-list
     * endpoint, and a non-empty list uses the conversion list matched by parseRid.
     */
    public void checkPremium(final String token, final PremiumCallback callback) {
        if (token.length() != 0) {
            AppPreferences.putValue(TOKEN_STORAGE_KEY, token);
        }

        // Only the count is used here, to pick the branch; parseRid reads the ids themselves.
        final int hasSubs = context.getResources().getStringArray(R.array.piano_plans_with_access).length;
        if (hasSubs == 0) {
            final Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon().encodedPath(URL_CHECK_PREMIUM)
                    .appendQueryParameter("aid", aid)
                    .appendQueryParameter("user_token", token);

            final Request request = new Request.Builder()
                    .url(builder.build().toString())
                    .get()
                    .build();

            OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Premium failed", e));
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    if (response.isSuccessful()) {
                        final String s;
                        try {
                            s = response.body().string();

                            // Access is decided by the parsed response's isValidSubscription; the
                            // callback gets that value as it is.
                            final PianoAccessListResponse pianoApiResponse = new Gson().fromJson(s, PianoAccessListResponse.class);
                            HANDLER_MAIN_THREAD.post(new Runnable() {

                                @Override

                                public void run() {
                                    callback.onSuccess(pianoApiResponse.isValidSubscription());
                                }
                            });
                        } catch (Exception e) {
                            HANDLER_MAIN_THREAD.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(new OAuthException("Premium failed"));
                                }
                            });
                        }
                    } else {
                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new OAuthException("Premium failed"));
                            }
                        });
                    }
                }
            });
        } else {
            final Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon().encodedPath(URL_CHECK_PREMIUM_USING_PIANO)
                    .appendQueryParameter("aid", aid)
                    .appendQueryParameter("user_token", token);

            final Request request = new Request.Builder()
                    .url(builder.build().toString())
                    .get()
                    .build();

            OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Premium failed", e));
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    if (response.isSuccessful()) {
                        String s;
                        try {
                            s = response.body().string();
                            final String json = s;

                            HANDLER_MAIN_THREAD.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Outcomes: a matching rid gives onSuccess(true). No match and
                                    // not authorized gives onFailure. No match while
                                    // AuthorizeFunctions reports authorized gives
                                    // onSuccess(false). parseRid re-parses the JSON on every
                                    // evaluation and runs on the main thread.
                                    if (parseRid(json)) {
                                        callback.onSuccess(parseRid(json));
                                    } else if ( ! parseRid(json) && ! AuthorizeFunctions.isAuthorized()) {
                                        // Already on the main thread, this posts again, so the
                                        // failure is delivered on a later turn of the main loop.
                                        HANDLER_MAIN_THREAD.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onFailure(new OAuthException("Premium failed"));
                                            }
                                        });
                                    } else if (! parseRid(json) && AuthorizeFunctions.isAuthorized()){
                                        callback.onSuccess(parseRid(json));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            HANDLER_MAIN_THREAD.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(new OAuthException("Premium failed"));
                                }
                            });
                        }
                    } else {
                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new OAuthException("Premium failed"));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns true as soon as any conversion's term resource rid appears in the configured plan
     * list. A null conversion list returns false. For example, configured ids ["A","B"] and
     * conversion rids ["C","B"] match at the second conversion.
     */
    private boolean parseRid(String json) {
        boolean isValid = false;
        String[] subsList;
        Gson gson;
        subsList = context.getResources().getStringArray(R.array.piano_plans_with_access);
        gson = new Gson();

        PianoAccessListResponseForRid pianoApiResponseForRid;
        pianoApiResponseForRid = gson.fromJson(json, PianoAccessListResponseForRid.class);
        List<PianoAccessListResponseForRid.Conversion> conversionList = pianoApiResponseForRid.getConversions();
        if (conversionList != null) {
            for (PianoAccessListResponseForRid.Conversion conversion : conversionList) {
                String rid = conversion.getTerm().getResource().getRid();
                if (Arrays.asList(subsList).contains(rid)) {
                    isValid = true;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * POSTs the aid as a form and reads the host from the "data" field of the JSON reply. A
     * missing field or invalid JSON becomes a failure. Both callbacks run directly on the OkHttp
     * thread, so callers must switch threads themselves.
     */
    private void requestDeploymentHost(final HostCallback callback) {
        final Uri.Builder builder = Uri.parse(apiEndpointUrl).buildUpon().encodedPath(URL_DEPLOYMENT_HOST);

        final FormBody formBody = new FormBody.Builder()
                .add("aid", aid)
                .build();

        final Request request = new Request.Builder().url(builder.build().toString())
                .post(formBody)
                .build();

        okhttp3.Call call = OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(new OAuthException("Deployment host request failed", e));
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    String responseString = response.body().string();
                    JSONObject json = new JSONObject(responseString);

                    String deploymentHost = json.getString("data");

                    // Fall back to the production host when none is returned
                    if (deploymentHost.isEmpty()) {
                        deploymentHost = BASE_URL_OAUTH_PROD;
                    }

                    // In sandbox mode this replaces whatever host the server returned, empty or
                    // not.
                    if (AppResources.getBoolean(R.bool.UsePianoSandbox)) {
                        deploymentHost = "https://sandbox.tinypass.com";
                    }

                    callback.onSuccess(deploymentHost);
                } catch (IOException | JSONException e) {
                    callback.onFailure(new OAuthException("Cannot parse deployment host data", e));
                }
            }
        });
    }

    /**
     * Holder-class idiom: the JVM initializes the shared client on first access to OK_HTTP_CLIENT,
     * which happens safely across threads. Read and write timeouts are 10 seconds each; the
     * connect timeout keeps OkHttp's default.
     */
    private static class OkHttpClientHolder {
        private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Gson target for token and verify responses. Fields are filled by JSON key name rather than
     * through this constructor. expires_in is a boxed Long, so an absent value stays null instead
     * of 0.
     */
    public static class Verify {
        String access_token;
        String token_type;
        String refresh_token;
        Long expires_in;
        String email_confirmation_required;

        private Verify(String access_token, String token_type, String refresh_token, Long expires_in, String email_confirmation_required) {
            this.access_token = access_token;
            this.token_type = token_type;
            this.refresh_token = refresh_token;
            this.expires_in = expires_in;
            this.email_confirmation_required = email_confirmation_required;
        }
    }

    /**
     * Used only by requestDeploymentHost, whose callers receive these calls on an OkHttp thread.
     */
    private interface HostCallback {
        void onSuccess(String host);
        void onFailure(OAuthException e);
    }
}
