/*
 * Intercepts link clicks in a WebView and sends each one to an image viewer, a system app, a
 * native article or category screen, a custom tab or an in-app web screen. After each page
 * finishes it also injects a fixed script, configured JS and CSS, and a hide class. handleUrlLoad
 * holds the routing. Same-site links it cannot classify are resolved on a background thread by a
 * permalink lookup, and the returned type picks the screen. Three flags, set through
 * package-private setters, change routing: allowBrowserActivity, ignoreFirstUrl and
 * fromImagePager. The two listeners are told when lookups start and finish and when a page becomes
 * visible.
 */
package com.zalverel.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.ml.MassisPost.R;
import com.zalverel.activity.NativeActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.ArticleLoadHandlingListener;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.listener.InternalLinkLoadingListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.tools.PianoClient;
import com.zalverel.ui.article.ArticleActivity;
import com.zalverel.ui.article.ArticleOptions;
import com.zalverel.ui.web.WebActivity;
import com.zalverel.ui.web.WebOptions;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.Utils;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.json.JSONObject;

/**
 * WebViewClient that keeps a pointer to the webview calling it and routes link clicks
 * to the matching native screens.
 * This class calls back two listeners for loading progress:
 *   - handleLoadUrlListener for article loading and url handling
 *   - handleInternalLinkListener for internal link loading
 */
public class ZalverelWebViewClient extends WebViewClient {
    private final Activity activity;
    private final MLWebView webView;
    private final ArticleLoadHandlingListener handleLoadUrlListener;
    private final InternalLinkLoadingListener handleInternalLinkListener;
    /**
     * When set, the next onPageFinished clears it and turns allowBrowserActivity back on.
     */
    private boolean ignoreFirstUrl;
    /**
     * Static, so all instances share the injected CSS and JS. They are read from preferences once,
     * by the first constructor call.
     */
    private static String webview_css;
    private static String webview_js;
    /**
     * Set true to swallow one link load in handleUrlLoad. It is reset as soon as a load reaches
     * that check.
     */
    private boolean fromImagePager = false;
    /**
     * While false, handleUrlLoad returns false for every URL, so the WebView loads links itself.
     */
    private boolean allowBrowserActivity = true;

    /**
     * Registers NativeFunctionsInterface on the WebView under its INTERFACE_NAME, so scripts in
     * loaded pages can call into it.
     */
    public ZalverelWebViewClient(Activity activity, MLWebView webView, ArticleLoadHandlingListener handleLoadUrlListener,
                                 NativeFunctionsListener nativeFunctionsListener, InternalLinkLoadingListener handleInternalLinkListener) {
        // Both strings default to "" rather than null. After this block they are non-null, which
        // the isEmpty checks in onPageFinished depend on.
        if (webview_css == null || webview_js == null) {
            webview_js = AppPreferences.getValue("webview_js", "");
            webview_css = AppPreferences.getValue("webview_css", "");
        }

        this.activity = activity;
        this.webView = webView;
        this.handleLoadUrlListener = handleLoadUrlListener;
        this.handleInternalLinkListener = handleInternalLinkListener;
        webView.addJavascriptInterface(new NativeFunctionsInterface(webView, activity, nativeFunctionsListener), NativeFunctionsInterface.INTERFACE_NAME);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A caller that disables browser routing and sets ignoreFirstUrl lets the first page, and
        // any loads during it, stay in the WebView. Routing comes back once that page finishes.
        if (ignoreFirstUrl) {
            ignoreFirstUrl = false;
            allowBrowserActivity = true;
        }

        //Also add static JS here: hooks the file picker where the page has it and marks target=_blank links as external
        String STATIC_JS = "javascript: ( function() { var picker = document.getElementById('input_5_2');if(picker) picker.addEventListener('click', function(event){fileChooser.showPicker();});var elements = document.getElementsByTagName('a'); for(var i = 0; i < elements.length; i++) { \t\tvar elem = elements[i];if(elem.children.length==1){           if(elem.children[0].tagName=='img')               elem.addEventListener('click', function(event){    event.preventDefault();});       } \t\tif(elem.target == '_blank' && elem.getAttribute('href') != undefined && elem.getAttribute('href').indexOf('external:') != 0) { \t\t\telem.href = 'external:' + elem.href; \t\t} } })();";

        // Runs first, so later injections act on a page whose target=_blank links already carry
        // the "external:" prefix. handleUrlLoad strips that prefix and treats the link as
        // external.
        view.loadUrl(STATIC_JS);

        //Inject CSS and JS that's specified in the app's admin conf
        if (!webview_js.isEmpty())
            view.loadUrl(webview_js);

        // The configured JS above goes to loadUrl as is, so it has to be a loadable javascript:
        // URL. The configured CSS, by contrast, is wrapped into a style element by injectCSS.
        if (!webview_css.isEmpty())
            injectCSS(view, webview_css);

        //Inject a pre-defined CSS
        injectCSS(view, ".ml_hide { display: none; }");

        // Injects user info only when PianoClient is enabled.
        if (PianoClient.isEnabled()) {
            PianoClient.instance().injectUserInfoPiano(view);
        }
    }

    /**
     * Both listeners hear of completion here. So the internal-link listener can get
     * onLoadingLinkFinished both from this callback and from the thread in proceedInternalLink.
     */
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (handleLoadUrlListener != null) {
            handleLoadUrlListener.onArticleLoaded();
        }
        if (handleInternalLinkListener != null) {
            handleInternalLinkListener.onLoadingLinkFinished();
        }
    }

    //Inject a CSS document to a webView
    private static void injectCSS(WebView webView, String css) {
        // JSONObject.quote turns the CSS into a valid JS string literal by escaping quotes and
        // newlines. For example, a{content:"x"} becomes "a{content:\"x\"}". The style element is
        // appended to the page's first head element.
        String jsCode = "javascript:(function() { "
                + "var head = document.getElementsByTagName('head')[0]; "
                + "var style = document.createElement('style');"
                + "style.type = 'text/css'; "
                + "style.innerHTML = " + JSONObject.quote(css) + "; "
                + "head.appendChild(style); "
                + "})()";

        webView.loadUrl(jsCode);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    //route every link click through handleUrlLoad
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself. False lets it load
        // normally.
        return handleUrlLoad(url);
    }

    /**
     * Package-private pair that the owning WebView uses to arm the first-page bypass described at
     * ignoreFirstUrl.
     */
    void setIgnoreFirstUrl(boolean needIgnore) { ignoreFirstUrl = needIgnore; }
    boolean getIgnoreFirstUrl() { return ignoreFirstUrl; }

    /**
     * Checks run in a fixed order. The allowBrowserActivity gate comes first, then image and PDF
     * suffixes, the asset base URL, the image-pager swallow, the external: prefix, and special
     * schemes. Then come internal links, TinyURL links and finally external handling. The method
     * returns false only for the gate and the asset URL. Every other path returns true, even when
     * the work goes on in a background thread.
     */
    boolean handleUrlLoad(String url) {
        if (!allowBrowserActivity) {
            return false;
        }

        if (CommonFunctions.hasImageSuffix(url)) {
            new ImageSaveListener(activity, webView).launchImageViewer(url);
            return true;
        }

        if (CommonFunctions.hasPdfSuffix(url)) {
            // PDF links go to whatever app handles ACTION_VIEW for them, before any internal-link
            // or content-type check.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        String webUrl = SettingsUtils.getRootUrl().replace("http://", "").replace("https://", "").replace("www.", "");

        // The asset base URL is left for the WebView to load normally.
        if (url.equals("file:///android_asset/webkit/")) {
            return false;
        }

        //Swallow the first load coming right after the image pager
        if (fromImagePager) {
            fromImagePager = false;
            return true;
        }

        // Special 'external' tag in link to force external or in-app browser link opens
        boolean isExternal = false;
        if (url.startsWith("external:")) {
            url = url.substring("external:".length());
            isExternal = true;
        }

        if (url.contains("mailto:") || url.contains("tel:") || url.contains("maps:") || url.contains("fb:")) { // support mailto:, tel:, maps: and fb: links
            int pos = url.indexOf("mailto:");
            if (pos == -1) {
                pos = url.indexOf("tel:");
                if (pos == -1) {
                    pos = url.indexOf("maps:");
                    if (pos == -1) {
                        pos = url.indexOf("fb:");
                    }
                }
            }
            LinkUtil.openInSystemApp(activity, url.substring(pos));
        } else if (SettingsUtils.willDetectInternalLink() && url.contains(webUrl) && !url.contains("twitter.com") && !url.contains("facebook.com")){
            if (LinkUtil.isPost(url) || LinkUtil.isPage(url)) {
                // The post ID is taken straight from the URL, so no network lookup is needed for
                // posts and pages.
                int postId = CommonFunctions.getID(url);

                ArticleActivity.startActivity(BaseApplication.getContext(), new ArticleOptions(postId, ""));
            } else if (LinkUtil.isTag(url)) {
                // tags are opened in the browser activity
                openUrlInBrowserActivity(url);
            } else if (!url.endsWith("#")) {
                // Links ending in "#" skip this branch entirely and are swallowed with true.
                if (handleLoadUrlListener != null) {
                    handleLoadUrlListener.onUrlHandlingStarted();
                }
                final String finalUrl = url;
                // The permalink lookup runs off the UI thread, because Android forbids network
                // calls on the main thread. Screens are then started from this worker through the
                // application context. The native category screen is the exception and goes
                // through the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ZalverelAPI.PermalinkResponse response = new ZalverelAPI().getPostFromUrlRetrofit(finalUrl, true, 0);
                        if (handleLoadUrlListener != null) {
                            handleLoadUrlListener.onUrlHandlingFinished();
                        }
                        if (response != null && response.type != null) {
                            switch (response.type) {
                                case "post":
                                    ArticleActivity.startActivity(BaseApplication.getContext(), new ArticleOptions(response.ID, ""));
                                    break;
                                case "page":
                                    // Pages reopen the clicked URL. Categories and unknown types
                                    // instead build a URL from response.ID with getCategoryUrl.
                                    WebActivity.startActivity(BaseApplication.getContext(), new WebOptions(response.title, finalUrl, NavigationType.LINK.toString(), true, false, false, false));
                                    break;
                                case "category":
                                    // A WEB list type shows the category in a web screen. Any
                                    // other type opens NativeActivity with the category endpoint.
                                    if (PostSettings.instance().type == ListType.WEB) {
                                        WebActivity.startActivity(BaseApplication.getContext(), new WebOptions(response.title, SettingsUtils.getCategoryUrl(response.ID), NavigationType.LINK.toString(), true, false, false, false));
                                    } else {
                                        Intent intent = new Intent(BaseApplication.getContext(), NativeActivity.class);
                                        intent.putExtra(NativeActivity.EXTRA_TITLE, response.title);
                                        intent.putExtra(NativeActivity.EXTRA_ENDPOINT, SettingsUtils.getCategoryUrl(response.ID));
                                        activity.startActivity(intent);
                                    }
                                    break;
                                default:
                                    WebActivity.startActivity(BaseApplication.getContext(), new WebOptions(response.title, SettingsUtils.getCategoryUrl(response.ID), NavigationType.LINK.toString(), true, false, false, false));
                                    break;
                            }
                        } else {
                            // A failed lookup or a missing type falls back to the system browser
                            // with the clicked URL.
                            LinkUtil.openInBrowser(BaseApplication.getContext(), finalUrl);
                        }
                    }
                }).start();
            }
        } else if (LinkUtil.isTinyUrl(url)) {
            // TinyURL links go straight to a custom tab, without the content-type check used for
            // external links.
            LinkUtil.openInCustomTab(activity, url);
        } else {
            proceedExternalLink(url, webUrl, isExternal);
        }
        return true;
    }

    /**
     * Does the same permalink lookup and type switch as the inline internal-link branch. It
     * reports to handleInternalLinkListener instead, and its fallback is a custom tab rather than
     * the system browser. It returns true at once, before the lookup has finished.
     */
    boolean proceedInternalLink(final String url) {
        if (handleInternalLinkListener != null) {
            handleInternalLinkListener.onLoadingLinkStarted();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZalverelAPI.PermalinkResponse response = new ZalverelAPI().getPostFromUrlRetrofit(url, true, 0);
                if (handleInternalLinkListener != null) {
                    handleInternalLinkListener.onLoadingLinkFinished();
                }
                if (response != null && response.type != null) {
                    switch (response.type) {
                        case "post":
                            ArticleActivity.startActivity(BaseApplication.getContext(), new ArticleOptions(response.ID, ""));
                            break;
                        case "page":
                            WebActivity.startActivity(BaseApplication.getContext(), new WebOptions(response.title, url, NavigationType.LINK.toString(), true, false, false, false));
                            break;
                        case "category":
                            if (PostSettings.instance().type == ListType.WEB) {
                                WebActivity.startActivity(BaseApplication.getContext(), new WebOptions(response.title, SettingsUtils.getCategoryUrl(response.ID), NavigationType.LINK.toString(), true, false, false, false));
                            } else {
                                Intent intent = new Intent(BaseApplication.getContext(), NativeActivity.class);
                                intent.putExtra(NativeActivity.EXTRA_TITLE, response.title);
                                intent.putExtra(NativeActivity.EXTRA_ENDPOINT, SettingsUtils.getCategoryUrl(response.ID));
                                activity.startActivity(intent);
                            }
                            break;
                        default:
                            WebActivity.startActivity(BaseApplication.getContext(), new WebOptions(response.title, SettingsUtils.getCategoryUrl(response.ID), NavigationType.LINK.toString(), true, false, false, false));
                            break;
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();

                            // An activity launched from a non-Activity context needs
                            // FLAG_ACTIVITY_NEW_TASK. The flag is only added when the application
                            // context is not an Activity.
                            if (!(BaseApplication.getContext() instanceof Activity)){
                                intent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            intent.launchUrl(BaseApplication.getContext(), Uri.parse(url));
                        }
                    });
                }
            }
        }).start();
        return true;
    }

    /**
     * Runs the content-type check on a worker thread, then chooses the opener on the UI thread.
     * Only whether the check returns null is used. The branches below open the original url, not
     * the rewritten one.
     */
    private void proceedExternalLink(final String url, final String rootUrl, final boolean isExternal) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String newUrl = checkContentTypeDownload(url);
                // A null result means a download dialog has been shown, so nothing else opens the
                // link.
                if (newUrl == null) return; //wait for download dialog result

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If any external app claims the URL, it goes to a custom tab before the
                        // browser settings are consulted.
                        if (!ShareUtils.getExternalAppsForUrl(activity, url).isEmpty()) {
                            LinkUtil.openInCustomTab(activity, url);
                        } else if (SettingsUtils.isInternalBrowserDisabled()
                                || (AppResources.getBoolean(R.bool.use_external_browser) && !url.contains(rootUrl) && isExternal)) {
                            PackageManager packageManager = activity.getPackageManager();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // A custom tab is used only if some app resolves ACTION_VIEW for the
                            // URL. Otherwise the link opens in the in-app web screen.
                            if (intent.resolveActivity(packageManager) != null) {
                                LinkUtil.openInCustomTab(activity, url);
                            } else {
                                openUrlInBrowserActivity(url);
                            }
                        } else if (CommonFunctions.hasImageSuffix(url)) {
                            new ImageSaveListener(activity, webView).launchImageViewer(url);
                        } else {
                            LinkUtil.openInCustomTab(activity, url);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * check is given URL has downloadable content and propose to start downloading file.
     *
     * @return null if downloading starts, modified Url if we need to open it in web browser and original Url otherwise.
     */
    private String checkContentTypeDownload(String url) {
        // Keeps the original URL for the dialog and the download, because url may be reassigned
        // below. A null content type returns the URL unchanged.
        final String downloadURL = url;
        String contentType = ZalverelAPI.getContentType(url);
        if (contentType == null) return url;
        if (contentType.startsWith("application")) {
            if(contentType.startsWith("application/pdf")) {
                url = "http://docs.google.com/gview?embedded=true&url="+downloadURL;
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog message fills __X__ with the file name from the URL. Yes
                        // hands the URL to the download manager, and No only dismisses the dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.app_name)
                                .setMessage(AppResources.getString(R.string.will_download).replace("__X__", Utils.getFileName(downloadURL)))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZalverelDownloadManager.getDownloadManager().downloadImage(downloadURL);
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();
                    }
                });
                url = null;
            }
        } else if (contentType.startsWith("image")) {
            // images keep their original url
        }
        // Image and any other content types return the original URL.
        return url;
    }

    private void openUrlInBrowserActivity(String url) {
        // A WebView that handles its own links loads the URL in place. Otherwise a new web screen
        // opens with an empty title.
        if (webView.canHandleOwnLinks) {
            webView.loadUrl(url);
        } else {
            WebActivity.startActivity(BaseApplication.getContext(), new WebOptions("", url, NavigationType.LINK.toString(), true, false, false, false));
        }
    }

    /**
     * The next load that gets past the image, PDF and asset checks in handleUrlLoad is dropped.
     */
    void setFromImagePager(boolean fromImagePager) {
        this.fromImagePager = fromImagePager;
    }

    /**
     * Passing false makes every link load inside the WebView. It turns back on only after
     * onPageFinished runs with ignoreFirstUrl set.
     */
    void setAllowOpenBrowserActivity(boolean allow) { allowBrowserActivity = allow; }
}
