/*
 * Hosts a web view screen driven by the WebOptions in its intent. onActivityCreated themes the
 * toolbar, attaches the app web client, applies the options and loads the first URL after passing
 * it through AuthorizeFunctions.updateLinkIfNeeded. The ArticleLoadHandlingListener callbacks
 * toggle the progress view on the UI thread. Two local receivers either close the screen or reload
 * it for comments; onDestroy unregisters both and then destroys the web view.
 */
package com.zalverel.ui.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding
import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.MlWebviewWithLoadingBinding
import com.zalverel.android.MassisPost.databinding.ToolbarBinding
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.listener.ArticleLoadHandlingListener
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.ui.global.extensions.setupActionBarView
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.utils.ToolbarUtils
import com.zalverel.webview.ZalverelWebViewClient

/**
 * In-app browser: a toolbar with the title over an MLWebView whose app web client sends links to
 * the native screens. The first URL and its redirects load in place. Closes on the
 * "should-close-activity" broadcast (sent after the cart is cleared).
 */
class WebActivity : ConfigurableActivity<WebOptions, WebActivity.WebBinding>(),
    ArticleLoadHandlingListener {

    /**
     * Hand-built binding: a vertical LinearLayout holding the toolbar layout above the web view
     * layout, so no XML root is needed.
     */
    class WebBinding(
        private val rootView: LinearLayout,
        val toolbar: ToolbarBinding,
        val content: MlWebviewWithLoadingBinding
    ) : ViewBinding {
        override fun getRoot(): View = rootView

        companion object {
            fun inflate(inflater: LayoutInflater): WebBinding {
                // Both child layouts are attached to root in inflation order, toolbar first.
                val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
                return WebBinding(
                    root,
                    ToolbarBinding.inflate(inflater, root, true),
                    MlWebviewWithLoadingBinding.inflate(inflater, root, true)
                )
            }
        }
    }

    /**
     * A getter rather than a stored field, so it reads the binding on every use.
     */
    private val webView get() = binding.content.webviewForComponent

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    /**
     * Reloads the current page, or the original URL if nothing has loaded yet, and shows progress
     * until a load callback hides it.
     */
    private val commentsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showProgress(true)
            // webView.url is null before any page has loaded; the fallback applies
            // updateLinkIfNeeded again, as the first load does.
            webView.loadUrl(webView.url ?: AuthorizeFunctions.updateLinkIfNeeded(options.url))
        }
    }

    override fun inflateBinding() = WebBinding.inflate(layoutInflater)

    override fun onActivityCreated(theme: IThemeSettings) {
        setupToolbar(theme)
        webView.setup(this, ZalverelWebViewClient(this, webView, this, null, null))
        webView.setIgnoreFirstUrl(true)
        webView.setAllowOpenBrowserActivity(false)
        webView.canHandleOwnLinks = options.canHandleOwnLinks
        // Clearing happens before the first load, so that load starts without cached content.
        if (options.clearCache) webView.clearCache(true)
        val broadcasts = LocalBroadcastManager.getInstance(this)
        broadcasts.registerReceiver(closeReceiver, IntentFilter("should-close-activity"))
        // Only comments screens listen for comment updates; navigationType is a string, so it is
        // compared with the enum's toString.
        if (options.navigationType == NavigationType.COMMENTS.toString()) {
            broadcasts.registerReceiver(commentsReceiver, IntentFilter("updated-comments-state"))
        }
        webView.loadUrl(AuthorizeFunctions.updateLinkIfNeeded(options.url))
    }

    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) = setupToolbar(theme)

    private fun setupToolbar(theme: IThemeSettings) {
        val toolbar = binding.toolbar.root
        toolbar.visibility = if (options.disableToolbar) View.GONE else View.VISIBLE
        setupActionBarView(toolbar, theme.headerColor)
        ToolbarUtils.setTitle(toolbar, options.title)
        ToolbarUtils.changeStatusBarColor(this, theme.headerColor)
    }

    /**
     * runOnUiThread lets the load callbacks toggle the view from any thread.
     */
    private fun showProgress(show: Boolean) = runOnUiThread {
        binding.content.progressForComponent.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onArticleLoaded() = showProgress(false)

    override fun onUrlHandlingStarted() = showProgress(true)

    override fun onUrlHandlingFinished() = showProgress(false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        // Uses the same slide-out animation as the back path.
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        return true
    }

    override fun onBackPressed() {
        // With closeOnBack false, back walks the web history first. Example: after following two
        // links, two presses go back and the third closes the screen.
        if (!options.closeOnBack && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).run {
            unregisterReceiver(closeReceiver)
            // LocalBroadcastManager ignores a receiver that was never registered, so this is
            // harmless on screens that are not comments screens.
            unregisterReceiver(commentsReceiver)
        }
        // Destroyed after both receivers are gone, so neither can reach the web view afterwards.
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, options: WebOptions): Intent =
            Intent(context, WebActivity::class.java).putExtra(EXTRA_OPTIONS, options)

        /** NEW_TASK lets the application context start it too. */
        @JvmStatic
        fun startActivity(context: Context, options: WebOptions) {
            context.startActivity(newIntent(context, options).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
