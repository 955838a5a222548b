/*
 * Routes WebView navigations, tags outgoing requests with authorization data and turns load
 * failures into listener callbacks. shouldOverrideUrlLoading tests each URL in a fixed order
 * (prefix strip, about:blank, clear-cart, browser-activity mode, PDF, the PianoClient redirect
 * host, non-web scheme) and only then hands it to the parent's internal link handling. The
 * callbacks share the isLoadingError flag: onPageStarted clears it, onReceivedError and qualifying
 * HTTP errors set it, and onPageCommitVisible reports success only while it is still clear.
 * Builder gathers the dependencies and passes them to the public constructor.
 */
package com.zalverel.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.listener.CartCleanListener;
import com.zalverel.listener.InternalLinkLoadingListener;
import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.OAuthException;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.webview.interfaces.FileChooserInterface;

import org.apache.hc.core5.http.impl.EnglishReasonPhraseCatalog;

import java.net.HttpURLConnection;
import java.util.Map;

public class UrlWebViewClient extends ZalverelWebViewClient {

    private final Context context;
    private final CartCleanListener cartCleanListener;
    private final LoadUrlErrorListener loadUrlErrorListener;
    private final boolean isOpenBrowserActivity;
    /**
     * While true, onPageCommitVisible suppresses onLoadSuccessful, so an HTTP error on any
     * plugins-host request keeps the whole page from being reported as loaded.
     */
    private boolean isLoadingError = false;

    /**
     * Setters can be chained in any order; anything left unset reaches the constructor as null, or
     * false for isOpenBrowserActivity. cartCleanListener and loadUrlErrorListener are called
     * without null checks in the navigation and error callbacks, so set them whenever those paths
     * can run.
     */
    public static class Builder {
        private Activity context;
        private MLWebView webView;
        private NativeFunctionsListener nativeFunctionsListener;
        private CartCleanListener cartCleanListener;
        private LoadUrlErrorListener loadUrlErrorListener;
        private InternalLinkLoadingListener internalLinkLoadingListener;
        private boolean isOpenBrowserActivity;

        public Builder() {}

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setWebView(MLWebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setNativeFunctionsListener(NativeFunctionsListener nativeFunctionsListener) {
            this.nativeFunctionsListener = nativeFunctionsListener;
            return this;
        }

        public Builder setCartCleanListener(CartCleanListener cartCleanListener) {
            this.cartCleanListener = cartCleanListener;
            return this;
        }

        public Builder setLoadUrlErrorListener(LoadUrlErrorListener loadUrlErrorListener) {
            this.loadUrlErrorListener = loadUrlErrorListener;
            return this;
        }

        public Builder setInternalLinkLoadingListener(InternalLinkLoadingListener internalLinkLoadingListener) {
            this.internalLinkLoadingListener = internalLinkLoadingListener;
            return this;
        }

        public Builder setOpenBrowserActivity(boolean isOpenBrowserActivity) {
            this.isOpenBrowserActivity = isOpenBrowserActivity;
            return this;
        }

        public UrlWebViewClient build() {
            return new UrlWebViewClient(context, webView, nativeFunctionsListener, loadUrlErrorListener,
                    cartCleanListener, isOpenBrowserActivity, internalLinkLoadingListener);
        }
    }

    public UrlWebViewClient(Activity context, MLWebView webView, final NativeFunctionsListener nativeFunctionsListener,
                            final LoadUrlErrorListener loadUrlErrorListener, final CartCleanListener cartCleanListener,
                            boolean isOpenBrowserActivity, final InternalLinkLoadingListener internalLinkLoadingListener) {
        super(context, webView, null, nativeFunctionsListener, internalLinkLoadingListener);
        this.context = context;
        this.cartCleanListener = cartCleanListener;
        this.loadUrlErrorListener = loadUrlErrorListener;
        this.isOpenBrowserActivity = isOpenBrowserActivity;
    }

    /**
     * The order of checks decides which rule wins; for example in browser-activity mode a PDF link
     * that differs from the original URL leaves through that branch, not the PDF branch. Returning
     * true keeps the WebView from loading the URL; false lets it load normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The page script marks target=_blank links with this prefix; here they load as any other link.
        if (url.startsWith(FileChooserInterface.EXTERNAL_LINK_PREFIX)) {
            url = url.substring(FileChooserInterface.EXTERNAL_LINK_PREFIX.length());
        }
        if( url.contains("about:blank")) { //about:blank links are never loaded
            return true;
        }
        // Returns false after notifying, so the clear-cart URL still loads in the WebView.
        if (LinkUtil.isClearCart(url)) {
            cartCleanListener.shouldCleanCart();
            return false;
        }
        // getOriginalUrl is null before a page has loaded, so the initial navigation skips this
        // branch; afterwards every other URL leaves the WebView, to a custom tab when
        // LinkUtil.isInternalUri accepts it and to the browser otherwise.
        if (isOpenBrowserActivity && view.getOriginalUrl()!=null && !url.equals(view.getOriginalUrl())) {
            if (LinkUtil.isInternalUri(url)) {
                LinkUtil.openInCustomTab(context, url);
            } else {
                LinkUtil.openInBrowser(context, url);
            }
            return true;
        }
        if ( LinkUtil.isPdfUrl(url) ) {
            LinkUtil.openInBrowser(context, url);
            return true;
        }
        // A query such as ?token=abc stores abc through updateOAuthState before the redirect
        // loads; a missing or empty token stores nothing, and the WebView loads the URL either
        // way.
        if (PianoClient.isEnabled() && url.contains("https://pianoredirect.com")) {
            final Uri uri = Uri.parse(url);
            final String token = uri.getQueryParameter("token");
            if (token!=null && !token.isEmpty()) {
                AuthorizeFunctions.updateOAuthState(token);
            }
            return false;
        }
        // Any scheme other than http and https, for example mailto: or tel:, is handed to a system
        // app.
        if ( !url.startsWith("http:") && !url.startsWith("https:") ) {
            LinkUtil.openInSystemApp(context, url);
            return true;
        }

        // When getIgnoreFirstUrl is false, proceedInternalLink takes the URL and true stops the
        // WebView's own load; when true, nothing is called and false lets the WebView load it.
        if (!super.getIgnoreFirstUrl()) {
            super.proceedInternalLink(url);
        }
        return !super.getIgnoreFirstUrl();
    }

    /**
     * A non-empty x-ml-validation header is stored before updateWebResourceRequestIfNeeded runs,
     * and the parent then handles whichever request that call returns.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        final Map<String, String> headers = request.getRequestHeaders();
        final String validationHeader = headers.get("x-ml-validation");
        if (validationHeader != null && !validationHeader.isEmpty()) {
            AuthorizeFunctions.setAuthorizationHeader(validationHeader);
        }
        request = AuthorizeFunctions.updateWebResourceRequestIfNeeded(request);
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Set before the listeners run, so a later onPageCommitVisible for this load skips
        // onLoadSuccessful.
        isLoadingError = true;
        // onAnotherError fires for every error code. onInternetError fires as well for a host lookup
        // failure, what an offline device reports.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            loadUrlErrorListener.onInternetError(description);
        }
        loadUrlErrorListener.onAnotherError();
    }

    @Override
    public void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        final Uri requestUrl = request.getUrl();

        // 403 and 400 responses produce no callback and no logout.
        if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN || errorResponse.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            return;
        }

        // Only errors from the host of SettingsUtils.getPluginsUrl count; a failing request to any
        // other host leaves the page state untouched.
        if (!requestUrl.getHost().equals( Uri.parse(SettingsUtils.getPluginsUrl()).getHost())) {
            return;
        }

        // Standard English reason phrase, e.g. 503 gives Service Unavailable; used only in the
        // onLoadError message.
        String errorMessage = EnglishReasonPhraseCatalog.INSTANCE.getReason(errorResponse.getStatusCode(), null);

        // With PianoClient enabled, logout and onAuthorizationError with the WebView's current URL
        // happen only after checkPremiumStatus fails; a successful check does nothing.
        if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (PianoClient.isEnabled()) {
                AuthorizeFunctions.checkPremiumStatus(new PianoClient.PremiumCallback() {
                    @Override
                    public void onSuccess(boolean result) {
                    }

                    @Override
                    public void onFailure(final OAuthException exception) {
                        AuthorizeFunctions.authorizationLogout();
                        loadUrlErrorListener.onAuthorizationError(view.getUrl());
                    }
                });
            } else {
                AuthorizeFunctions.authorizationLogout();
                loadUrlErrorListener.onAuthorizationError(view.getUrl());
            }
        }

        // Statuses 402 through 599 except 404 count as load errors; for example 500 yields
        // onLoadError("500 Internal Server Error"), while 401 and 404 give none.
        if (errorResponse.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST ||
            (errorResponse.getStatusCode() > 401 && errorResponse.getStatusCode() != HttpURLConnection.HTTP_NOT_FOUND && errorResponse.getStatusCode() <= 599)) {
            isLoadingError = true;
            loadUrlErrorListener.onLoadError(errorResponse.getStatusCode() + " " + errorMessage);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each navigation starts with no recorded error, so a failure on an earlier page cannot
        // hide this page's success.
        isLoadingError = false;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Fires once the new page's content becomes visible; a null listener is tolerated here.
        if (!isLoadingError && loadUrlErrorListener !=null) {
            loadUrlErrorListener.onLoadSuccessful();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
