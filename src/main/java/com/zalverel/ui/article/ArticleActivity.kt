/*
 * Shows a swipeable pager of articles that opens on one post id and its categories, with toolbar
 * actions to share, bookmark, comment or check out. onCreate starts collecting ArticleViewModel's
 * state, and each state either shows the loading overlay or appends post ids to
 * ArticlePagerAdapter. onActivityCreated sets up the pager, theme and toolbar, then asks the view
 * model for the main article. The current post id is a local variable of setupView: the page
 * change listener writes it and the toolbar click handler reads it. Whether the pager can be
 * swiped follows Config's horizontal navigation flag and the pages' own swipe callbacks.
 */
package com.zalverel.ui.article

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ml.MassisPost.R
import com.zalverel.activity.DiscussCommentsActivity
import com.zalverel.activity.FacebookCommentsActivity
import com.zalverel.android.MassisPost.databinding.ActivityArticleBinding
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication
import com.zalverel.config.AppSettings
import com.zalverel.config.CommentsSettings
import com.zalverel.config.Config
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.CommentsSystem
import com.zalverel.config.type.NavigationType
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.RateMeMaybe
import com.zalverel.ui.global.extensions.changeFavoriteState
import com.zalverel.ui.global.extensions.setupActionBarView
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ShareUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.ToolbarUtils
import com.zalverel.utils.Utils
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArticleActivity : ConfigurableActivity<ArticleOptions, ActivityArticleBinding>() {

  /**
   * Lazy, so options.categories is only read on first use, in onActivityCreated, once options can
   * be read.
   */
  private val adapter by lazy { ArticlePagerAdapter(options.categories, supportFragmentManager, lifecycle) }
  private val viewModel: ArticleViewModel by viewModel()
  private lateinit var shareMenuItem: MenuItem
  private lateinit var favoriteMenuItem: MenuItem
  private lateinit var commentsMenuItem: MenuItem
  private lateinit var cartMenuItem: MenuItem

  override fun onCreate(savedInstanceState: Bundle?) {
    binding = ActivityArticleBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // launchWhenCreated suspends until the lifecycle reaches CREATED, so render never runs inside
    // this onCreate, even though collection is set up before super.onCreate.
    lifecycleScope.launchWhenCreated {
      viewModel.state.collect {
        render(it)
      }
    }
    super.onCreate(savedInstanceState)
  }

  override fun onActivityCreated(theme: IThemeSettings) {
    binding.viewPager.adapter = adapter
    // Keeps one page on each side of the visible one alive, so neighbouring articles are built
    // before the user swipes to them.
    binding.viewPager.offscreenPageLimit = 1
    setupBackgroundTheme(theme)
    Utils.setProgressBarColor(binding.progressBar)
    setupActionBarView(binding.articleToolbar, theme.headerColor)

    if (Config.instance().ratingPromptShow) {
      RateMeMaybe.create(this).run()
    }

    ToolbarUtils.changeStatusBarColor(this, theme.headerColor)
    setupView()
    viewModel.fetchMainArticle(options.id, options.categories)
  }

  /**
   * Reapplies only the background, status bar and action bar colours; the grey menu icon tint is
   * decided in onCreateOptionsMenu alone.
   */
  override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
    setupBackgroundTheme(theme)
    ToolbarUtils.changeStatusBarColor(this, theme.headerColor)
    setupActionBarView(binding.articleToolbar, theme.headerColor)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    finish()
    overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
    return super.onOptionsItemSelected(item)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_article, menu)
    shareMenuItem = menu.findItem(R.id.action_share)
    favoriteMenuItem = menu.findItem(R.id.action_favorite)
    commentsMenuItem = menu.findItem(R.id.action_comment)
    cartMenuItem = menu.findItem(R.id.action_cart)
    val actionBarDark = SettingsUtils.isActionBarTextDark()
    // The icons are tinted grey when the action bar text is dark or the dark theme is active;
    // SRC_IN keeps each icon's shape and replaces its colour with grey.
    if (actionBarDark || ThemeUtils.getCurrentTheme(resources.configuration) is DarkThemeSettings) {
      val filter: ColorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)

      val shareIcon = resources.getDrawable(R.drawable.ic_share, null)
      shareIcon.colorFilter = filter
      shareMenuItem.icon = shareIcon

      val favIcon = resources.getDrawable(R.drawable.ic_bookmark_off, null)
      favIcon.colorFilter = filter
      favoriteMenuItem.icon = favIcon

      val commentsIcon = resources.getDrawable(R.drawable.ic_comments, null)
      commentsIcon.colorFilter = filter
      commentsMenuItem.icon = commentsIcon

      val cartIcon = resources.getDrawable(R.drawable.ic_cart, null)
      cartIcon.colorFilter = filter
      cartMenuItem.icon = cartIcon
    }
    // Cart visibility is only ever cleared here, while share, favourite and comments visibility is
    // set on every call from resources, preferences and the comments system.
    if (!AppSettings.instance().displayCartIcon) {
      cartMenuItem.isVisible = false
    }
    shareMenuItem.isVisible = resources.getBoolean(R.bool.show_share)
    favoriteMenuItem.isVisible = AppPreferences.getValue("show_favorites", true)
    commentsMenuItem.isVisible = CommentsSettings.instance().system != CommentsSystem.DISABLED

    return true
  }

  /**
   * An item with a custom action view does not report taps through the toolbar's menu item
   * listener, so the cart's click handler is set on its action view. cartMenuItem is already set
   * here because onCreateOptionsMenu runs first.
   */
  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    cartMenuItem.actionView?.setOnClickListener {
      CartSettings.startCheckout(BaseApplication.context)
    }

    return super.onPrepareOptionsMenu(menu)
  }

  private fun render(state: ArticleState) {
    // Loading and StartLoading look the same on screen. None of the branches hides the overlay.
    when (state) {
      is ArticleState.Loading -> renderLoading()
      is ArticleState.StartLoading -> renderLoading()
      is ArticleState.InitSwipe -> renderInitSwipe(state.initList)
      is ArticleState.UpdateSwipe -> renderUpdateSwipe(state.newList)
    }
  }

  private fun renderLoading() {
    showLoading()
  }

  fun showLoading() {
    // A fade of hideLoadingAnimated still running would hide it again, and its alpha is left at 0.
    binding.progressLayout.animate().cancel()
    binding.progressLayout.alpha = 1f
    binding.progressLayout.visibility = View.VISIBLE
    binding.progressBar.isVisible = true
  }

  fun hideLoading() {
    binding.progressLayout.visibility = View.GONE
    binding.progressBar.isVisible = false
  }

  fun hideLoadingAnimated() {
    hideLoading()

    binding.progressLayout.animate().alpha(0f).setDuration(1000).setListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        binding.progressLayout.visibility = View.GONE
      }
    })
  }

  private fun setupBackgroundTheme(theme: IThemeSettings) {
    // Each view falls back to black when safeParseColor cannot use the theme's background colour.
    binding.progressLayout.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
    binding.viewPager.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
    binding.drawerLayout.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
  }

  private fun renderInitSwipe(initList: List<Int>) {
    adapter.addPostIds(initList)
    // Opens on the position of the requested post. For example, ids [12, 40, 57] with options.id
    // 40 gives page 1. If the id is missing, indexOfFirst yields -1.
    binding.viewPager.setCurrentItem(initList.indexOfFirst { it == options.id })
  }

  private fun renderUpdateSwipe(newList: List<Int>) {
    adapter.addPostIds(newList)
  }

  /**
   * Turning off user input stops swiping but not page changes made in code. The check skips a
   * write when the pager is already frozen.
   */
  fun freezeViewPager() {
    if (binding.viewPager.isUserInputEnabled) {
      binding.viewPager.isUserInputEnabled = false
    }
  }

  fun unfreezeViewPager() {
    // Only while horizontal navigation is on: a tap on a page must not enable swiping the config turned off.
    if (Config.instance().horizontalNavigationEnabled && !binding.viewPager.isUserInputEnabled) {
      binding.viewPager.isUserInputEnabled = true
    }
  }

  private fun setupView() {
    // The listener starts with a copy of this value. After that, onPageSelected keeps the variable
    // up to date for the menu handler below.
    var currentPostId = options.id
    val listener = object : PageChangeListener(currentPostId, adapter) {
      override fun onPageSelected(position: Int, postId: Int) {
        currentPostId = postId
        changeFavorite(postId)
        if (canShowInterstitial) {
          showInterstitialAd()
        }
        // Loads more when the second-to-last page is selected. For example, with 10 items that is
        // position 8, so one page is still left to swipe to while more arrive.
        if (position == adapter.itemCount - 2) {
          adapter.addPostEntities(viewModel.updateNewList())
        }
      }

      override fun onHorizontalSwipeChange(state: Boolean) {
        if (state) {
          unfreezeViewPager()
        } else {
          freezeViewPager()
        }
      }
    }
    binding.viewPager.registerOnPageChangeCallback(listener)
    // The pager starts frozen when horizontal navigation is off, and stays so.
    if (!Config.instance().horizontalNavigationEnabled) {
      freezeViewPager()
    }

    binding.articleToolbar.setOnMenuItemClickListener {
      // Looked up on each tap, so the action applies to the page shown now. Share and comments do
      // nothing when the post is not found.
      val post = viewModel.getPostEntityById(currentPostId)
      when (it.itemId) {
        R.id.action_share -> {
          if (post != null) {
            EventsTracker.getTracker().trackPostShare(post)
            ShareUtils.sharePost(this, post)
          }
        }
        R.id.action_favorite -> {
          // The state is read before it is written, and the icon is then set to its opposite
          // without reading the database again.
          val isFavorite: Boolean = DatabaseFunctions.isPostInFavorites(currentPostId)
          DatabaseFunctions.addFavoritePost(currentPostId, isFavorite)

          // Tells receivers in this process that the favourites list changed.
          val intent = Intent("updated-favorites_list")
          LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
          changeFavoriteState(favoriteMenuItem, !isFavorite)
        }
        R.id.action_comment -> {
          if (post != null) {
            openComments(post)
          }
        }
        else -> throw NotImplementedError()
      }

      true
    }

    // Sets the bookmark icon for the first post, if the menu already exists.
    changeFavorite(currentPostId)
  }

  override fun inflateBinding(): ActivityArticleBinding {
    return ActivityArticleBinding.inflate(layoutInflater)
  }

  private fun changeFavorite(postId: Int) {
    // changeFavorite can be called before onCreateOptionsMenu; reading an unset lateinit field
    // would throw.
    if (::favoriteMenuItem.isInitialized) {
      val isFav: Boolean = DatabaseFunctions.isPostInFavorites(postId)
      changeFavoriteState(favoriteMenuItem, isFav)
    }
  }

  private fun openComments(post: PostEntity) {
    when (CommentsSettings.instance().system) {
      CommentsSystem.WORDPRESS -> {
        val webOptions = WebOptions(
          title = getString(R.string.title_comments),
          url = SettingsUtils.getCommentsUrl() + post.postId,
          navigationType = NavigationType.COMMENTS.toString()
        )
        WebActivity.startActivity(this, webOptions)
      }
      CommentsSystem.FACEBOOK -> {
        val intent = Intent(this, FacebookCommentsActivity::class.java).apply {
          putExtra(FacebookCommentsActivity.EXTRA_URL, post.permalink)
        }
        startActivity(intent)
      }
      CommentsSystem.DISQUS -> {
        val intent = Intent(this, DiscussCommentsActivity::class.java).apply {
          putExtra(DiscussCommentsActivity.EXTRA_URL, SettingsUtils.getDisqusUrl(post.postId))
        }
        startActivity(intent)
      }
      else -> {
        return
      }
    }

  }

  private fun showInterstitialAd() {
    interstitialAdCounter++
  }

  companion object {
    /**
     * Lives in the companion object, so one count is shared by every ArticleActivity instance for
     * the life of the process.
     */
    private var interstitialAdCounter = 0

    @JvmStatic
    fun newIntent(context: Context, options: ArticleOptions): Intent = Intent(context, ArticleActivity::class.java).apply {
      // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an Activity,
      // such as the application context.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
      putExtra("EXTRA_ARTICLE_OPTIONS", options)
    }

    @JvmStatic
    fun startActivity(context: Context, options: ArticleOptions) {
      val intent = Intent(context, ArticleActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putExtra("EXTRA_ARTICLE_OPTIONS", options)
      }
      context.startActivity(intent)
    }

  }
}
