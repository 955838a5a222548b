/*
 * Shows one article inside the host ArticleActivity's pager by loading the post's HTML into a
 * WebView. The screen's view model exposes a state flow that render turns into calls on the
 * activity's loading overlay, an inline error view or, once a post arrives, the WebView load plus
 * tracking. A fetch starts from onStart while visible, when the page becomes the user-visible one,
 * from the error view's retry action, and from local broadcasts. The binding exists only from
 * onFragmentCreated to onDestroyView. Touch and scroll listeners freeze the activity's pager while
 * a finger drags the page.
 */
package com.zalverel.ui.articledetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.FragmentArticleBinding
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication
import com.zalverel.config.PostSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.LoadingErrorHandler
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleViewModel
import com.zalverel.ui.global.views.ConfigurableFragment
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.Utils
import com.zalverel.webview.interfaces.ArticleJavascriptInterface
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArticleDetailsFragment : ConfigurableFragment<ArticleDetailsOptions>(R.layout.fragment_article),
    ArticleWebView.WebViewListenerAdapter {

    private var _binding: FragmentArticleBinding? = null
    /**
     * Throws outside the window between onFragmentCreated and onDestroyView, because _binding is
     * null there.
     */
    private val binding get() = _binding!!
    private val viewModel: ArticleDetailsViewModel by viewModel()
    /**
     * Scoped to the host activity rather than this page, so every article page reports its loaded
     * posts to the same model.
     */
    private val articleViewModel: ArticleViewModel by sharedViewModel()
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; the scroll listener freezes the pager only
     * while this is true.
     */
    private var isFingerOnScreen = false
    private lateinit var loadingError: LoadingErrorHandler

    // Reloads the article when the authentication state or the text size changes
    private val updatingPageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleScope.launch {
                viewModel.fetchArticle(options.postId, options.categories)
            }
        }
    }

    override fun onFragmentCreated(theme: IThemeSettings) {
        // Binds to the view the constructor's layout already inflated, so requireView succeeds
        // here.
        _binding = FragmentArticleBinding.bind(requireView())
        // Tied to this view: it stops when the view is destroyed, and a new view collects anew.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.state.collect { render(it) }
        }
        setupBackgroundTheme(theme)
        // forceDark exists only from API 29; onThemeChanged applies it again with the new
        // configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.webView.settings.forceDark =
                ThemeUtils.getCurrentWebViewTheme(resources.configuration)
        }
        Utils.setProgressBarColor(binding.linkProgressBar)
        loadingError = LoadingErrorHandler()
        loadingError.setView(binding.errorLayout.root, theme)
        // The retry action repeats the same fetch, so a success replaces the error view through
        // the normal state flow.
        loadingError.setAction { viewModel.fetchArticle(options.postId, options.categories) }
        // Paired with the unregister in onDestroyView; only broadcasts with the
        // "updated-auth-state" or "updated-font-size" action trigger a reload.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingPageReceiver, IntentFilter("updated-auth-state").apply { addAction("updated-font-size") })
    }

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        setupBackgroundTheme(theme)
        loadingError.updateTheme(theme)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.webView.settings.forceDark =
                ThemeUtils.getCurrentWebViewTheme(configuration)
        }
    }

    override fun onStart() {
        super.onStart()
        // Fetches only when shown, so hidden pager pages wait for setUserVisibleHint.
        if (isVisible) {
            viewModel.fetchArticle(options.postId, options.categories)
        }
        // Keep the pager from swiping while the user scrolls the article
        binding.webView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (oldScrollY - scrollY != 0 && isFingerOnScreen) {
                (activity as ArticleActivity).freezeViewPager()
            }
        }
        // Example: a scroll from 120 to 100 with a finger down freezes the pager, and lifting the
        // finger unfreezes it. Returning false lets the WebView still handle the event for
        // scrolling and links.
        binding.webView.setOnTouchListener { _, motionEvent ->
            if (motionEvent != null) {
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isFingerOnScreen = true
                    }
                    MotionEvent.ACTION_UP -> {
                        isFingerOnScreen = false
                        (activity as ArticleActivity).unfreezeViewPager()
                    }
                }
            }
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the WebView's pause and resume in step with the fragment's lifecycle.
        binding.webView?.onResume()
    }

    override fun onPause() {
        binding.webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        _binding?.webView?.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Unregisters before the binding is cleared, matching the registration in
        // onFragmentCreated.
        LocalBroadcastManager.getInstance(BaseApplication.context)
            .unregisterReceiver(updatingPageReceiver)
        _binding?.webView?.destroy()
        // Drops the view hierarchy reference; any later binding access throws until the next
        // onFragmentCreated.
        _binding = null
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Fetches when a pager marks this page as the current one, covering pages that were hidden
        // during onStart.
        if (isVisibleToUser) {
            viewModel.fetchArticle(options.postId, options.categories)
        }
    }

    internal fun render(state: ArticleDetailsState) {
        // The no-argument renderArticleLoadFinished only clears loading or error UI, while the
        // overload taking a post loads content.
        when (state) {
            is ArticleDetailsState.Loading -> renderLoading()
            is ArticleDetailsState.ArticleLoadFinished -> renderArticleLoadFinished()
            is ArticleDetailsState.ArticleLoadError -> renderArticleLoadError()
            is ArticleDetailsState.PostLoadedSuccessful -> renderArticleLoadFinished(state.post)
            is ArticleDetailsState.LinkLoadStarted -> renderLinkLoadStarted()
            is ArticleDetailsState.LinkLoadFinished -> renderLinkLoadFinished()
        }
    }

    private fun renderLoading() {
        showLoading()
    }

    private fun renderArticleLoadFinished() {
        // When the error view was up, hiding it is all that is done; otherwise the activity's
        // overlay fades out.
        if (loadingError.isVisible) {
            loadingError.hide()
        } else {
            hideLoadingAnimated()
        }
    }

    private fun renderArticleLoadError() {
        hideLoading()
        loadingError.show()
    }

    private fun showLoading() {
        (activity as ArticleActivity).showLoading()
    }

    private fun hideLoading() {
        (activity as ArticleActivity).hideLoading()
    }

    private fun hideLoadingAnimated() {
        (activity as ArticleActivity).hideLoadingAnimated()
    }

    /**
     * Open tracking, session counts and open counts run only while userVisibleHint is true, so
     * pages loaded without being the visible one are not counted as opened.
     */
    private fun renderArticleLoadFinished(post: PostEntity) {
        articleViewModel.addPostToLoaded(post)
        loadArticleOnWebView(post)
        if (DatabaseFunctions.isPostInFavorites(post.postId)) {
            EventsTracker.getTracker().trackFavorites("clicked", post)
        }
        if (userVisibleHint) {
            EventsTracker.getTracker().trackPostOpen(post)
            CommonFunctions.addPostsPerSession()
            DatabaseFunctions.addPostOpenCount(post)
        }
        articleViewModel.addNextLastArticles(post)
    }

    private fun renderLinkLoadStarted() {
        showLoading()
    }

    private fun renderLinkLoadFinished() {
        hideLoading()
    }

    private fun loadArticleOnWebView(post: PostEntity) {
        // The featured image is the post's first image, and only when the setting is on; with no
        // images or the setting off it is null.
        val featuredImageUrl = if (PostSettings.instance().showFeaturedImages) {
            post.images.firstOrNull()?.url
        } else {
            null
        }
        // Sets up the listener and featured image before the HTML is loaded.
        binding.webView.initWebView(requireActivity(), viewModel.webViewListener, featuredImageUrl)
        // The permalink becomes the base URL, so relative links and resources in the content
        // resolve against the article's address.
        binding.webView.loadDataWithBaseURL(
            post.permalink,
            injectTextSizeCSS(post.content),
            "text/html",
            "UTF-8",
            null
        )
        // Exposes the post's images and the WebView to page scripts under INTERFACE_NAME.
        binding.webView.addJavascriptInterface(
            ArticleJavascriptInterface(activity, post.images, binding.webView),
            ArticleJavascriptInterface.INTERFACE_NAME
        )
    }

    private fun setupBackgroundTheme(theme: IThemeSettings) {
        // Each themed view gets the theme's background colour string, with Color.BLACK passed as
        // the fallback to safeParseColor.
        binding.webView.setBackgroundColor(Utils.safeParseColor(theme.getBackgroundColor(), Color.BLACK))
        binding.topAdBanner.setBackgroundColor(Utils.safeParseColor(theme.getBackgroundColor(), Color.BLACK))
        binding.bottomAdBanner.setBackgroundColor(Utils.safeParseColor(theme.getBackgroundColor(), Color.BLACK))
        binding.linearLayout.setBackgroundColor(Utils.safeParseColor(theme.getBackgroundColor(), Color.BLACK))
        binding.contentView.setBackgroundColor(Utils.safeParseColor(theme.getBackgroundColor(), Color.BLACK))
    }

    companion object {
        @JvmStatic
        fun newInstance(options: ArticleDetailsOptions) = ArticleDetailsFragment().apply {
            this.options = options
        }

        // Appends a font-size style for the chosen text size to the page head
        private fun injectTextSizeCSS(htmlContent: String): String {
            // The style is added to the piece before the closing head tag, and that piece is
            // joined with the one after it. For example, the medium size yields a 18px font-size
            // rule on body.mb_body.
            val splitPoint = "</head>"
            val parts = htmlContent.split(splitPoint.toRegex()).toTypedArray()
            var customStyle = "<style>"
            // normal_size is used when nothing is stored; any other stored id leaves an empty
            // style element.
            when (AppPreferences.getValue("article_text_size", R.id.normal_size)) {
                R.id.normal_size -> {
                    customStyle += "body.mb_body { font-size: 16px; }"
                }
                R.id.medium_size -> {
                    customStyle += "body.mb_body { font-size: 18px; }"
                }
                R.id.large_size -> {
                    customStyle += "body.mb_body { font-size: 24px; }"
                }
            }
            customStyle += "</style>"
            parts[0] = parts[0] + customStyle
            return parts[0] + parts[1]
        }
    }
}
