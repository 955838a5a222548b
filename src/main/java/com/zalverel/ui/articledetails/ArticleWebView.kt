/*
 * Turns a WebView into an article reader that keeps its scroll position and handles in-page anchor
 * links itself. initWebView wires everything up. A full-screen chrome client saves the scroll
 * offset when full screen opens and restores it when full screen closes. A custom web view client
 * scrolls to anchors and inserts an optional banner image once a page becomes visible. A
 * load-handling listener passes load events on to the caller's adapter. The pause and resume
 * overrides use the same lastScrollPosition field as the full-screen hooks.
 */
package com.zalverel.ui.articledetails

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

import com.zalverel.activity.FullScreenChromeClient
import com.zalverel.listener.ArticleLoadHandlingListener
import com.zalverel.utils.LinkUtil
import com.zalverel.webview.MLWebView
import com.zalverel.webview.ZalverelWebViewClient

class ArticleWebView : MLWebView {

    interface WebViewListener {
        fun onArticleLoadFinished()
        fun onLinkLoadFinished()
        fun onLinkLoadStarted()
    }

    /**
     * Gives empty default bodies for each callback, so initWebView's callers override only the
     * events they need.
     */
    interface WebViewListenerAdapter : WebViewListener {
        override fun onArticleLoadFinished() {}
        override fun onLinkLoadFinished() {}
        override fun onLinkLoadStarted() {}
    }

    /**
     * Vertical offset in pixels, written on pause and on full-screen show, and read back on resume
     * and on full-screen hide; it starts at 0, which means the top.
     */
    private var lastScrollPosition = 0

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Restores the offset before super.onResume, so the view resumes at the saved position.
     */
    override fun onResume() {
        scrollFocusFix()
        super.onResume()
    }

    override fun onPause() {
        saveScrollPosition()
        super.onPause()
    }

    private fun saveScrollPosition() {
        lastScrollPosition = scrollY
    }

    private fun scrollFocusFix() {
        scrollTo(0, lastScrollPosition)
    }

    /**
     * Order of work: build the chrome and view clients, install the chrome client, then call setup
     * with the view client, then apply settings. bannerUrl may be null, and then no banner is
     * inserted.
     */
    fun initWebView(activity: Activity, listener: WebViewListenerAdapter, bannerUrl: String? = null) {
        val fullScreenChromeClient = FullScreenChromeClient(activity, this)
        fullScreenChromeClient.setFullScreenListener(object : FullScreenChromeClient.FullScreenListener {
            override fun onFullScreenShown() {
                saveScrollPosition()
            }

            override fun onFullScreenHidden() {
                scrollFocusFix()
            }
        })

        // forwards load events to the caller's listener
        val articleLoadListener = object : ArticleLoadHandlingListener {
            override fun onArticleLoaded() {
                listener.onArticleLoadFinished()
            }

            override fun onUrlHandlingFinished() {
                listener.onLinkLoadFinished()
            }

            override fun onUrlHandlingStarted() {
                listener.onLinkLoadStarted()
            }
        }

        // webview client
        val articleWebViewClient = object : ZalverelWebViewClient(activity, this, articleLoadListener, null, null) {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Anchor links are consumed here instead of being loaded as navigation. Other URLs
                // go to the base client.
                return if (LinkUtil.isAnchor(url)) {
                    // Index 1 is the text between the first and second '#', used as the element
                    // id.
                    val urlPart = url.split("#")
                    val anchorName = urlPart[1]
                    val script = """javascript:(function(){ return document.getElementById("$anchorName").offsetTop; })()"""
                    // The callback runs later, so scrolling or falling back to handleUrlLoad
                    // happens after this method has already returned true. A missing element makes
                    // the script fail, and the callback then gets the text "null".
                    this@ArticleWebView.evaluateJavascript(script) { value ->
                        if (value != "null" && value.isNotEmpty()) {
                            val scrollPosition = value.toInt()
                            // Scales the element's page offset to the view's scroll range. For
                            // example, offsetTop 500, range 6000 and contentHeight 2000 give a
                            // scroll to 1500.
                            this@ArticleWebView.scrollTo(0, this@ArticleWebView.computeVerticalScrollRange() * scrollPosition / view.contentHeight)
                        } else this@ArticleWebView.handleUrlLoad(url) // no such anchor here: an ordinary link
                    }
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // A null bannerUrl is templated as the text "null", so the script's comparison
                // fails and no image is added. Otherwise a full-width image becomes the body's
                // first child.
                view?.loadUrl("""javascript:(function(){
                                            |if ("$bannerUrl" != "null"){
                                            |const image = document.createElement("img");
                                            |image.src = "$bannerUrl";
                                            |image.style.width = "100%";
                                            |document.body.insertBefore(image, document.body.firstChild);
                                            |}})()""".trimMargin())
                // Each newly visible page starts at the top, whatever offset was kept before.
                view?.scrollTo(0, 0)
            }
        }
        this.webChromeClient = fullScreenChromeClient
        // setup webview
        setup(activity, articleWebViewClient)
        setIgnoreFirstUrl(true)
        isDrawingCacheEnabled = true
        isHorizontalScrollBarEnabled = false
        settings.run {
            setSupportMultipleWindows(false)
            setLoadWithOverviewMode(true)
            setUseWideViewPort(true)
            setJavaScriptEnabled(true)
            setAllowContentAccess(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            pluginState = WebSettings.PluginState.ON
            setDomStorageEnabled(true)
            setBlockNetworkImage(false)
            setBlockNetworkLoads(false)
            setLoadsImagesAutomatically(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }
}
