/*
 * Shows one navigation tab's page in a themed WebView, loading it from the network or falling back
 * to cached HTML, and reloads it when authorization or comments-state broadcasts arrive. Builder
 * sets the options before the fragment is attached. onFragmentCreated then binds the view, applies
 * colours, registers both receivers and sets up the WebView now or later. initWebView wires the
 * error, link-loading and cart listeners into a UrlWebViewClient and chooses a cache mode before
 * the first load. filePathCallback links the chrome client's file chooser to onActivityResult, and
 * _binding is only valid between onFragmentCreated and onDestroyView.
 */
package com.zalverel.ui.endpoint

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ml.MassisPost.R
import com.zalverel.activity.LoginActivity
import com.zalverel.activity.OAuthActivity
import com.zalverel.activity.OAuthSubscriptionActivity
import com.zalverel.android.MassisPost.databinding.FragmentEndpointBinding
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.LoginSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.NavigationType
import com.zalverel.listener.ArticleLoadHandlingListener
import com.zalverel.listener.CartCleanListener
import com.zalverel.listener.InternalLinkLoadingListener
import com.zalverel.listener.LoadUrlErrorListener
import com.zalverel.listener.NativeFunctionsListener
import com.zalverel.tasks.CashedDataSyncTask
import com.zalverel.tasks.LoadCacheTaskResultCallback
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.Utils
import com.zalverel.webview.ZalverelChromeClient
import com.zalverel.webview.UrlWebViewClient

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * As an ArticleLoadHandlingListener the fragment only reacts by showing or hiding the link-loading
 * spinner; onArticleLoaded does nothing.
 */
class WebEndpointFragment : EndpointFragmentAbstract(), ArticleLoadHandlingListener {

    private var _binding: FragmentEndpointBinding? = null
    /**
     * The getter throws if read before onFragmentCreated or after onDestroyView. The receivers and
     * listeners below read it, so they must not run outside that window.
     */
    private val binding get() = _binding!!

    override fun onFragmentCreated(theme: IThemeSettings) {
        super.onFragmentCreated(theme)

        // Binds to the view that already exists, so this must run after the fragment's view has
        // been created.
        _binding = FragmentEndpointBinding.bind(requireView())

        currentTheme = theme

        // The same theme background goes on the layout, the WebView and the progress overlay, with
        // Color.BLACK passed as the fallback colour. Keeping all three equal avoids a differently
        // coloured area showing behind the page while it loads.
        binding.webLayout.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor,
                Color.BLACK
            )
        )
        binding.webView.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor,
                Color.BLACK
            )
        )
        binding.progressLayout.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor,
                Color.BLACK
            )
        )

        binding.webLayout.visibility = View.VISIBLE
        // The retry action always reloads the configured endpoint, not the cache and not the last
        // visited URL.
        loadingError.setAction { loadUrlWithCheck(options.endpoint) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // WebSettings.forceDark exists only from API 29. Older devices keep the WebView's
            // default rendering.
            binding.webView.settings.forceDark = ThemeUtils.getCurrentWebViewTheme(resources.configuration)
        }

        // The spinner is tinted with the configured colour string and falls back to the black
        // colour resource.
        binding.linkLoadingProgress.indeterminateDrawable.setColorFilter(
            Utils.safeParseColor(AppResources.getString(R.string.application_spinner_color), requireContext().getColor(R.color.black)),
            PorterDuff.Mode.MULTIPLY
        )

        // Both receivers are unregistered in onDestroyView through the application context, as
        // each new view registers them again. LocalBroadcastManager keeps one instance per
        // application, so registration and removal reach the same manager.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingPageReceiver, IntentFilter("updated-auth-state"))

        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingCommentsPage, IntentFilter("updated-comments-state"))

        // A deferred tab only marks itself started here. Its WebView is set up later, from
        // onUserVisibleHint; other tabs load immediately.
        if (!deferLoading) {
            initWebView()
        } else {
            hasTabStarted = true
        }
    }

    /**
     * Repeats the colouring from onFragmentCreated, but takes force-dark from the configuration
     * passed in rather than from the current resources. Needs a live binding.
     */
    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        binding.webLayout.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor,
                Color.BLACK
            )
        )
        binding.webView.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor,
                Color.BLACK
            )
        )
        binding.progressLayout.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor,
                Color.BLACK
            )
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.webView.settings.forceDark = ThemeUtils.getCurrentWebViewTheme(configuration)
        }
        loadingError.updateTheme(theme)
    }

    /**
     * The favorites URL load starts before availability is checked. If favorites are unavailable,
     * the error view is shown over whatever loads. Otherwise the same URL is also cached in the
     * background.
     */
    override fun onFavoritesUpdated() {
        val url = DatabaseFunctions.getFavoritesUrl()
        loadUrlWithCheck(url)

        if (!DatabaseFunctions.isFavoritesAvailable()) {
            loadingError.show()
        } else {
            loadingError.hide()
            loadCachedPageWithoutResult(url)
        }
    }

    override fun onSearchQueryUpdated(query: String?) {
        // The query is URL-encoded; a null query appends the text "null".
        loadUrlWithCheck(SettingsUtils.getSearchUrl() + android.net.Uri.encode(query))
    }

    /**
     * Pending WebView file-chooser callback. It is set by onShowFileChooser and answered and
     * cleared exactly once here or by the next chooser request.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Two request codes are handled independently. For example, a cancelled file picker
     * (RESULT_CANCELED) answers the WebView with null, which lets the page open the chooser again.
     * Any return from a login screen reloads the endpoint, whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SELECT_FILE && filePathCallback != null) {
            val dataString = data?.dataString
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && data != null && dataString != null) {
                // Only the single URI in dataString is passed back, so the WebView receives at
                // most one file.
                results = Array(1) { Uri.parse(dataString) }
            }
            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        }
        // Runs whether login succeeded or not. loadUrlWithCheck rewrites the endpoint through
        // AuthorizeFunctions, so new credentials take effect on reload.
        if (requestCode == REQUEST_AUTHORIZATION) {
            loadUrlWithCheck(options.endpoint)
        }
    }

    override fun onUserVisibleHint() {
        initWebView()
    }

    override fun onResume() {
        super.onResume()
        if (binding.webView != null) {
            binding.webView.clearFocus()
            // Resumes the WebView's processing paused in onPause. Focus is cleared first so the
            // page does not take focus on return.
            binding.webView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (binding.webView != null) {
            binding.webView.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // In the usual order onDestroyView has already nulled _binding, so the safe calls make
        // this a no-op then.
        _binding?.webView?.destroy()
    }

    /**
     * Called once per view, either from onFragmentCreated or, for deferred tabs, from
     * onUserVisibleHint. The listeners capture binding, so they depend on the view still existing
     * when the client calls them.
     */
    private fun initWebView() {

        val loadUrlErrorListener: LoadUrlErrorListener = object : LoadUrlErrorListener {
            override fun onInternetError(reason: String) {
                // Only records the reason. Showing the error view is left to onLoadError or a
                // cache failure.
                loadingError.reason = reason
            }

            override fun onAnotherError() {
                // Any other error falls back to cached HTML for the endpoint, which shows the
                // error view if no cache exists.
                loadCachedPage()
            }

            // Picks the login screen from the configured login type: OAUTH and OAUTH_SUBSCRIPTION
            // get their own activities, and every other type gets LoginActivity. If reading the
            // JSON message from the URL throws IllegalStateException, the same screen opens
            // without the "message" extra. Either way the result returns under
            // REQUEST_AUTHORIZATION.
            override fun onAuthorizationError(url: String) {
                if (LoginSettings.instance().type == LoginType.DISABLED) {
                    Log.d("LoginFlow", "Login disabled in config — skipping login on auth error.")
                    return
                }
                try {
                    val jsonMessage = CommonFunctions.getJsonMessageFromUrl(url)
                    val intent = when(LoginSettings.instance().type) {
                        LoginType.OAUTH -> Intent(context, OAuthActivity::class.java)
                        LoginType.OAUTH_SUBSCRIPTION -> Intent(context, OAuthSubscriptionActivity::class.java)
                        else -> Intent(context, LoginActivity::class.java)
                    }
                    intent.putExtra("message", jsonMessage)
                    startActivityForResult(intent, REQUEST_AUTHORIZATION)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()

                    val intent = when(LoginSettings.instance().type) {
                        LoginType.OAUTH -> Intent(context, OAuthActivity::class.java)
                        LoginType.OAUTH_SUBSCRIPTION -> Intent(context, OAuthSubscriptionActivity::class.java)
                        else -> Intent(context, LoginActivity::class.java)
                    }
                    startActivityForResult(intent, REQUEST_AUTHORIZATION)
                }
            }

            override fun onLoadError(reason: String) {
                loadingError.reason = reason
                loadingError.show()
            }

            override fun onLoadSuccessful() {
                hideLoading()
                if (!loadingError.isVisible) {
                    loadingError.hide()
                }
                // After each successful load the endpoint is cached in the background without a
                // result callback, so offline loads have recent HTML.
                loadCachedPageWithoutResult(options.endpoint)
            }
        }

        val internalLinkLoadingListener: InternalLinkLoadingListener = object : InternalLinkLoadingListener {
            override fun onLoadingLinkStarted() {
                // post queues the change on the view's UI thread, so these callbacks may come from
                // any thread.
                binding.linkLoadingProgress.post {
                    binding.linkLoadingProgress.visibility = View.VISIBLE
                }
            }

            override fun onLoadingLinkFinished() {
                binding.linkLoadingProgress.post {
                    binding.linkLoadingProgress.visibility = View.GONE
                }
            }
        }

        val cartCleanListener: CartCleanListener = object : CartCleanListener {
            override fun shouldCleanCart() {
                CartSettings.clearCart()
            }
        }

        // Pages in category tabs, or in fragments opened from an activity, are flagged to open a
        // browser activity.
        val urlWebViewClient = UrlWebViewClient.Builder()
            .setContext(activity)
            .setWebView(binding.webView)
            .setNativeFunctionsListener(nativeFunctionsListener)
            .setInternalLinkLoadingListener(internalLinkLoadingListener)
            .setCartCleanListener(cartCleanListener)
            .setLoadUrlErrorListener(loadUrlErrorListener)
            .setOpenBrowserActivity(options.type == NavigationType.CATEGORY || fromActivity)
            .build()

        binding.webView.setup(activity, urlWebViewClient)

        binding.webView.webChromeClient = object : ZalverelChromeClient(activity, binding.webView) {
            // Any earlier pending callback is answered with null first, so the WebView is never
            // left waiting on a dropped request. Returning true tells the WebView the app is
            // showing the chooser.
            override fun onShowFileChooser(
                view: WebView,
                filePath: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(null)
                    filePathCallback = null
                }
                filePathCallback = filePath
                startActivityForResult(fileChooserIntent(), REQUEST_SELECT_FILE)
                return true
            }
        }


        binding.webView.setAllowOpenBrowserActivity(true)
        binding.webView.setIgnoreFirstUrl(true)

        // A comments tab with internet drops its cache and bypasses it, so new comments appear.
        // Offline, it keeps whatever cache mode the WebView already had. Every other tab uses the
        // default cache mode.
        if (options.type == NavigationType.COMMENTS) {
            if (CommonFunctions.hasInternet()) {
                binding.webView.clearCache(true)
                binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            }
        } else {
            binding.webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        }

        // Favorites tabs load the favorites URL instead of the endpoint.
        if (options.type == NavigationType.FAVORITES) {
            onFavoritesUpdated()
        } else {
            loadEndpoint()
        }
    }

    /**
     * Offline loads use cached HTML for the endpoint and skip the network entirely.
     */
    private fun loadEndpoint() {
        if (CommonFunctions.hasInternet()) {
            loadUrlWithCheck(options.endpoint)
        } else {
            loadCachedPage()
        }
    }

    private fun loadCachedPageWithoutResult(url: String) {
        // Runs on the shared thread pool with a null callback, so the fragment never hears whether
        // caching worked.
        CashedDataSyncTask(options.type.toString(), url, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Cached HTML is shown through loadDataWithCheck. With no cache, the error view is shown
     * instead.
     */
    private fun loadCachedPage() {
        val loadCacheTaskResultCallback: LoadCacheTaskResultCallback = object : LoadCacheTaskResultCallback {
            override fun onCacheReceived(data: String) {
                loadDataWithCheck(data)
            }

            override fun onCacheFailed() {
                loadingError.show()
            }
        }
        CashedDataSyncTask(options.type.toString(), options.endpoint, loadCacheTaskResultCallback)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Every network load in this class except the comments shortcut passes through
     * updateLinkIfNeeded.
     */
    private fun loadUrlWithCheck(url: String) {
        binding.webView.loadUrl(AuthorizeFunctions.updateLinkIfNeeded(url))
    }

    /**
     * Example: a URL ending "?post_id=42" loads getCommentsUrl() plus "42" directly, without
     * updateLinkIfNeeded. An unparseable URL, or one with a missing or empty post_id, falls back
     * to loadUrlWithCheck.
     */
    private fun loadCommentsUrl(url: String) {
        val parsedHttpUrl: HttpUrl? = url.toHttpUrlOrNull()
        if (parsedHttpUrl != null) {
            val postId: String? = parsedHttpUrl.queryParameter("post_id")
            if (postId != null && postId.isNotEmpty()) {
                binding.webView.loadUrl(SettingsUtils.getCommentsUrl() + postId)
            } else {
                loadUrlWithCheck(url)
            }
        } else {
            loadUrlWithCheck(url)
        }
    }

    private fun loadDataWithCheck(data: String) {
        // The root URL is the base, so relative links and resources in cached HTML resolve against
        // the site.
        binding.webView?.let { webView ->
            webView.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "", true)
        }
    }

    /**
     * Compared with entries of the TAB_NUMBER broadcast extra to decide whether this tab reloads.
     */
    var bottomTabNumber = 0

    override fun onArticleLoaded() {
    }

    override fun onUrlHandlingStarted() {
        // Touches the view directly, so callers must be on the UI thread and the view must exist.
        binding.linkLoadingProgress.visibility = View.VISIBLE
    }

    override fun onUrlHandlingFinished() {
        binding.linkLoadingProgress.visibility = View.GONE
    }

    /**
     * Receivers are removed before the binding is released, so a late broadcast cannot reach a
     * null binding.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(BaseApplication.context)
            .unregisterReceiver(updatingPageReceiver)
        LocalBroadcastManager.getInstance(BaseApplication.context)
            .unregisterReceiver(updatingCommentsPage)
        super.onDestroyView()
        _binding?.webView?.destroy()
        _binding = null
    }

    /**
     * Collects the options before the fragment is attached. build() throws if setUrl or setType
     * was never given a non-null value.
     */
    class Builder {
        private var mUrl: String? = null
        private var mType: NavigationType? = null
        private var mBottomTabNumber = 0
        private var mDeferLoading = false
        private var mFromActivity = false
        private var mNativeFunctionsListener: NativeFunctionsListener? = null

        fun setUrl(url: String?): Builder {
            mUrl = url
            return this
        }

        fun setType(type: NavigationType?): Builder {
            mType = type
            return this
        }

        fun setBottomTabNumber(bottomTabNumber: Int): Builder {
            mBottomTabNumber = bottomTabNumber
            return this
        }

        fun setDeferLoading(deferLoading: Boolean): Builder {
            mDeferLoading = deferLoading
            return this
        }

        fun setFromActivity(fromActivity: Boolean): Builder {
            mFromActivity = fromActivity
            return this
        }

        fun setNativeFunctionsListener(nativeFunctionsListener: NativeFunctionsListener?): Builder {
            mNativeFunctionsListener = nativeFunctionsListener
            return this
        }

        fun build(): WebEndpointFragment {
            val zalverelFragment: WebEndpointFragment = WebEndpointFragment()
            zalverelFragment.options = EndpointOptions(mUrl!!, mType!!)
            zalverelFragment.bottomTabNumber = mBottomTabNumber
            zalverelFragment.deferLoading = mDeferLoading
            zalverelFragment.fromActivity = mFromActivity
            zalverelFragment.nativeFunctionsListener = mNativeFunctionsListener
            // Sets the error view's type here, at build time, before the fragment has a view.
            zalverelFragment.loadingError.setType(mType!!)
            return zalverelFragment
        }
    }

    /**
     * This receiver is responsible for updating the page if the user has changed the authentication data
     */
    private val updatingPageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Does nothing until the WebView has a URL. If TAB_NUMBER holds an int array, the current
        // URL reloads once per matching entry: [0, 2] with bottomTabNumber 2 reloads once, and [2,
        // 2] reloads twice. If the extra is absent, or is not an int array, the page reloads
        // unconditionally.
        override fun onReceive(context: Context, intent: Intent) {
            if (binding.webView.url != null) {
                if (intent.hasExtra("TAB_NUMBER")) {
                    intent.getIntArrayExtra("TAB_NUMBER")
                        ?.let { array ->
                            array.forEach {
                                if (it == bottomTabNumber) {
                                    showLoading()
                                    loadUrlWithCheck(binding.webView.url)
                                }
                            }
                        }
                        ?: kotlin.run {
                            showLoading()
                            loadUrlWithCheck(binding.webView.url)
                        }
                } else {
                    showLoading()
                    loadUrlWithCheck(binding.webView.url)
                }
            }
        }
    }

    /**
     * This receiver reloads the comments page when the comments state changes
     * and the user is not authorized
     */
    private val updatingCommentsPage: BroadcastReceiver = object : BroadcastReceiver() {
        // Only comments tabs react, and only while the user is not authorized. The page is rebuilt
        // from the endpoint's post_id.
        override fun onReceive(context: Context, intent: Intent) {
            if (options.type == NavigationType.COMMENTS && !AuthorizeFunctions.isAuthorized()) {
                loadCommentsUrl(options.endpoint)
            }
        }
    }

    /**
     * Given by Builder and handed to UrlWebViewClient in initWebView.
     */
    private var nativeFunctionsListener: NativeFunctionsListener? = null

    private var currentTheme: IThemeSettings? = null

    companion object {
        /**
         * The two request codes keep the file-chooser and login results apart in onActivityResult.
         */
        private const val REQUEST_SELECT_FILE = 1
        private const val REQUEST_AUTHORIZATION = 500
    }
}
