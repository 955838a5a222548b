/*
 * Runs the app's home screen: from Config it builds bottom tabs, a horizontal wildcard view or a
 * single post list. It also wires the toolbar search and cart menu, push openings, deep links,
 * AdMob consent and subscription billing. onActivityCreated does the setup, then starts config
 * loading unless a launch push first opens an article or page, in which case onActivityResult
 * starts it when that screen returns. Bottom tabs are tied together by fragmentList, activeTabId
 * and activeFragment, where menu id n maps to fragmentList[n - 1]. Push data travels through the
 * activity intent from onOpenedFromPush to loadFromPush, and three local broadcasts refresh the
 * drawer, the home tab and the cart badge.
 */
package com.zalverel.ui.homepage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ml.MassisPost.R
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.android.MassisPost.databinding.ActivityHomepageBinding
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.AdSettings
import com.zalverel.config.AppSettings
import com.zalverel.config.BottomNavigation
import com.zalverel.config.Config
import com.zalverel.config.LoginSettings
import com.zalverel.config.PostSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.ListType
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.NavigationType
import com.zalverel.config.type.TabType
import com.zalverel.fragment.EndpointFragmentFactory
import com.zalverel.listener.ShakeSensorListener
import com.zalverel.network.ZalverelAPI
import com.zalverel.push.OneSignalNotificationOpenedHandler
import com.zalverel.subscription.BillingManager
import com.zalverel.tasks.ConfigLoadingTask
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.MySharedPreferences
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.endpoint.NativeEndpointFragment
import com.zalverel.ui.endpoint.WebEndpointFragment
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.ui.search.SearchActivity
import com.zalverel.ui.search.SearchOptions
import com.zalverel.ui.settings.SettingsFragment
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions
import com.zalverel.ui.wildcard.WildcardFragment
import com.zalverel.ui.wildcard.WildcardOptions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.Extensions.makeGone
import com.zalverel.utils.Extensions.makeVisible
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.ToolbarUtils
import com.zalverel.utils.Utils
import com.onesignal.OneSignal
import com.onesignal.shortcutbadger.ShortcutBadger

import java.net.MalformedURLException
import java.net.URL

import kotlin.jvm.JvmStatic

import ru.nikartm.support.ImageBadgeView

/**
 * Implements the push-opened, billing update, billing connection and bottom-navigation callbacks
 * itself, so each of those events arrives at a method of this class.
 */
class HomepageActivity : ConfigurableActivity<HomepageOptions, ActivityHomepageBinding>(),
    OneSignalNotificationOpenedHandler.OpenedFromPushListener,
    BillingManager.BillingUpdatesListener,
    BillingManager.ServiceConnectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onActivityCreated; the lifecycle methods below check or assert it before use, and
     * onDestroy releases it.
     */
    private var mBillingManager: BillingManager? = null
    /**
     * Holds one entry per bottom tab that received a menu item, in menu order;
     * onNavigationItemSelected reads entry itemId - 1, so this list and the menu must grow
     * together.
     */
    private val fragmentList: MutableList<NavigationItem> = mutableListOf()
    private val fragmentManager = supportFragmentManager
    /**
     * Holds the tab fragment currently shown; a tab switch hides it before showing the new one,
     * and it stays null outside tabbed mode.
     */
    private var activeFragment: Fragment? = null
    /**
     * Kept in a field so the form listener can show it once load() finishes.
     */
    private var form: ConsentForm? = null
    /**
     * Set by the first back press; nothing in this class clears it, so after the first toast each
     * later back press exits.
     */
    private var exitMessageShowed = false
    /**
     * The menu id of the tab shown; setupBottomNavigation sets it to the first HOMESCREEN, LIST or
     * LINK tab.
     */
    private var activeTabId = 1
    /**
     * Raised when a push is opened while this activity exists; onResume consumes it once and
     * reopens the push target if the options say the launch came from a push.
     */
    private var isNotificationAvailable = false
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so onNavigationItemSelected, which
     * dereferences itemSearch with !!, requires the options menu to exist.
     */
    private var itemSearch: MenuItem? = null
    private var itemCart: MenuItem? = null

    /**
     * Rebuilds the drawer after an "updated-auth-state" broadcast, only in hamburger mode, so its
     * items are regenerated.
     */
    private val updatingAuthState: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Config.instance().hamburgerNavigationEnabled) {
                setupNavigationDrawer()
            }
        }
    }
    /**
     * On "updated-order-number", copies CartSettings.currentNumber into the badge of the cart
     * action view; before the menu exists itemCart is null and the broadcast is ignored.
     */
    private val updatingOrderNumber: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            itemCart?.let {
                val count: Int = CartSettings.currentNumber
                val cartView = it.actionView
                val imageBadgeView =
                    cartView?.findViewById<View>(R.id.cart_menu_icon) as ImageBadgeView
                imageBadgeView.badgeValue = count
            }
        }
    }

    /**
     * On "click_home_screen" in tabbed mode, selects the first menu item; setting selectedItemId
     * goes through onNavigationItemSelected, which switches fragments unless that tab is already
     * active.
     */
    private val clickingHomeScreenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Config.instance().tabbedNavigationEnabled) {
                binding.bottomNavigation.selectedItemId = binding.bottomNavigation.menu.getItem(0).itemId
            }
        }
    }

    /**
     * Inflates the binding and asks OneSignal for notification permission, but only when a
     * OneSignal app id is configured, all before the base onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivityHomepageBinding.inflate(layoutInflater)
        if (!TextUtils.isEmpty(AppResources.getString(R.string.onesignal_app_id))) {
            OneSignal.promptForPushNotifications()
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Setup runs in a fixed order: toolbar and navigation first so the fragments exist, then the
     * push target on a launch from a push, then billing, consent and receivers.
     */
    override fun onActivityCreated(theme: IThemeSettings) {
        setupToolbar(theme)
        setupNavigation(theme)
        binding.container.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
        // A launch from a push opens its target at once; with neither a post id nor a URL,
        // loadFromPush sends the user to the splash screen and finishes this activity.
        if (options.fromPush) {
            loadFromPush(true)
        }

        // This activity serves as the context, the updates listener and the connection listener of
        // the billing manager.
        mBillingManager = BillingManager(this, this, this)
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        handleUserConsent()
        initializeDemoMode()
        // Registered here and removed in onDestroy, like the three local receivers below, so the
        // callbacks stop once the activity is gone.
        OneSignalNotificationOpenedHandler.addListener(this)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(updatingAuthState, IntentFilter("updated-auth-state"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(clickingHomeScreenReceiver, IntentFilter("click_home_screen"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(updatingOrderNumber, IntentFilter("updated-order-number"))
        // When launched from a push that names a post or URL, config loading waits.
        // onActivityResult starts it once the article or page opened for PUSH_ON_APP_START_REQUEST_CODE
        // returns.
        if (!isNewScreenPush) {
            startConfigLoading()
        }
        val url: String = AppResources.getString(R.string.root_url)
        // For authorized users a fixed cookie is placed on the root URL in the shared WebView
        // cookie store, so web pages loaded later send it.
        if (AuthorizeFunctions.isAuthorized()) {
            CookieManager.getInstance().setCookie(url, "vip-go-cb=1")
        }
        // Reports the posts-per-session counter, then resets it so counting starts over from zero.
        EventsTracker.getTracker().trackPostOpenCount(CommonFunctions.getPostsPerSession())
        CommonFunctions.resetPostsPerSession()
        // A deep link arriving with the launch intent is handled the same way as one delivered
        // later through onNewIntent.
        val urlDeeplink = options.url
        if (options.fromLinking && !urlDeeplink.isNullOrEmpty()) {
            handleDeepLinking(urlDeeplink)
        }
    }

    /**
     * Reapplies the toolbar, tab tints, tab background and container background for the new theme,
     * while the tabs and fragments are kept. Tab colors fall back to white and the container to
     * black when a theme color cannot be parsed.
     */
    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
        setupToolbar(theme)
        val tabIconActiveColor: String = theme.tabIconActiveColor
        val tabIconInactiveColor: String = theme.tabIconInactiveColor
        val tabColor: String = theme.tabColor
        binding.bottomNavigation.itemIconTintList = Utils.selectorForColor(tabIconActiveColor, tabIconInactiveColor)
        binding.bottomNavigation.itemTextColor = Utils.selectorForColor(tabIconActiveColor, tabIconInactiveColor)
        binding.bottomNavigation.setBackgroundColor(Utils.safeParseColor(tabColor, Color.WHITE))
        binding.container.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.BLACK))
    }

    /**
     * Makes the bound toolbar the action bar and colors it and the status bar with the header
     * color.
     */
    private fun setupToolbar(theme: IThemeSettings) {
        setSupportActionBar(binding.toolbar.root)
        val actionBar = supportActionBar
        ToolbarUtils.changeStatusBarColor(this, theme.headerColor)
        ToolbarUtils.setBackgroundColor(this, binding.toolbar.toolbar, theme.headerColor)
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            // In hamburger mode the home button becomes a menu icon tinted for contrast: white on
            // a dark header, gray on a light one. onOptionsItemSelected opens the drawer when it
            // is tapped.
            if (Config.instance().hamburgerNavigationEnabled) {
                val navigateIcon = AppResources.getDrawable(R.drawable.ic_menu)
                val iconColor =
                    if (SettingsUtils.isColorDark(theme.headerColor)) Color.WHITE else Color.GRAY
                navigateIcon.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
                actionBar.setHomeAsUpIndicator(navigateIcon)
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeButtonEnabled(true)
            }
        }
        // The logo is loaded only when the theme names one; otherwise the logo view keeps what the
        // layout gives it.
        if (theme.logo.isNotEmpty()) {
            Glide.with(this)
                .load(theme.logo)
                .fitCenter()
                .into(binding.toolbar.actionBarLogo)
        }
    }

    /**
     * Switches the visible tab by hiding the active fragment and showing the chosen one. All tab
     * fragments were added once in setupBottomNavigation, so none is recreated here. Picking the
     * active tab again returns false and changes nothing. Example: tapping menu id 2 shows
     * fragmentList[1].
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val navigationItem = fragmentList[item.itemId - 1]
        if (activeTabId == item.itemId) return false
        activeTabId = item.itemId
        // The settings tab hides the search item; other tabs show it again only when search is
        // enabled and the cart icon is not displayed, matching the rule in onCreateOptionsMenu.
        if (navigationItem.type == TabType.SETTINGS) {
            itemSearch!!.isVisible = false
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, at the cost of this change not being kept in that saved state.
            fragmentManager.beginTransaction()
                .apply { activeFragment?.let { hide(it) } }
                .show(navigationItem.fragment)
                .commitAllowingStateLoss()
            activeFragment = navigationItem.fragment
            return true
        } else {
            if (AppResources.getBoolean(R.bool.show_search) && !AppSettings.instance().displayCartIcon) {
                itemSearch!!.isVisible = true
            }
            fragmentManager.beginTransaction()
                .apply { activeFragment?.let { hide(it) } }
                .show(navigationItem.fragment)
                .commitAllowingStateLoss()
            activeFragment = navigationItem.fragment
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // This is the article started from the launch push coming back, so the config loading
            // skipped in onActivityCreated runs now.
            PUSH_ON_APP_START_REQUEST_CODE -> {
                startConfigLoading()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Undoes the registrations made in onActivityCreated, the three local receivers and the push
     * listener, then releases billing.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingAuthState)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clickingHomeScreenReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOrderNumber)
        OneSignalNotificationOpenedHandler.removeListener(this)
        if (mBillingManager != null) {
            mBillingManager!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Stores the push target in this activity's intent extras, where loadFromPush(false) reads it.
     * A post id of 0 or a null URL adds no extra, so the defaults 0 and empty string apply. The
     * flag lets onResume reopen the target once more.
     */
    override fun onOpenedFromPush(postId: Int, postUrl: String?) {
        intent.putExtra("EXTRA_IS_FROM_PUSH", true)
        if (postId != 0) intent.putExtra("EXTRA_POST_ID", postId)
        if (postUrl != null) intent.putExtra("EXTRA_URL", postUrl)
        isNotificationAvailable = true
        loadFromPush(false)
    }

    /**
     * Runs only when both a privacy policy URL and an AdMob app id are configured. A malformed URL
     * is logged and the form is built with a null URL. After a successful consent update the form
     * is loaded whatever the status, and its listener shows it; a failed update leaves it
     * unloaded.
     */
    private fun handleAdMobConsent() {
        val urlString = AdSettings.instance().privacyPolicyUrl
        val admobId = AdSettings.instance().admobAppId
        if (urlString.isNotEmpty() && admobId.isNotEmpty()) {
            var privacyUrl: URL? = null
            try {
                privacyUrl = URL(urlString)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            // The form is assigned before the request starts, so the update callback and the form
            // listener both find it set.
            form = createAdMobConsentForm(privacyUrl)
            val consentInformation = ConsentInformation.getInstance(this)
            val publisherIds = arrayOf(admobId)
            consentInformation.requestConsentInfoUpdate(
                publisherIds,
                object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                        form!!.load()
                    }

                    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                        // User's consent status failed to update.
                    }
                })
        }
    }

    private fun handleUserConsent() {
        handleAdMobConsent()
    }

    override fun inflateBinding(): ActivityHomepageBinding {
        return ActivityHomepageBinding.inflate(layoutInflater)
    }

    /**
     * Builds a consent form offering personalized ads, non-personalized ads and an ad-free choice;
     * its listener shows the form as soon as loading finishes and does nothing on open, close or
     * error.
     */
    private fun createAdMobConsentForm(privacyUrl: URL?): ConsentForm {
        val builder = ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    if (form != null) form!!.show()
                }

                override fun onConsentFormOpened() {
                    // Consent form was displayed.
                }

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus,
                    userPrefersAdFree: Boolean
                ) {
                    // Consent form was closed.
                }

                override fun onConsentFormError(errorDescription: String) {
                    // Consent form error.
                }
            })
            .withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption()
        return builder.build()
    }

    /**
     * Each resume clears the launcher badge count and reconnects billing: the first callback
     * queries purchases and the second removes the subscription drawer item. A push flagged by
     * onOpenedFromPush is then handled once and the flag cleared.
     */
    override fun onResume() {
        super.onResume()
        ShortcutBadger.removeCount(BaseApplication.context)
        if (mBillingManager != null) {
            mBillingManager!!.startServiceConnection({
                mBillingManager!!.queryPurchases()
            }, {
                removeSubscriptionMenuItem()
            })
            mBillingManager!!.onResume()
        }
        if (isNotificationAvailable) {
            isNotificationAvailable = false
            if (options.fromPush) loadFromPush(false)
        }
    }

    /**
     * Only intents carrying both the linking flag and a URL are acted on here; a later push
     * arrives through onOpenedFromPush instead.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("EXTRA_IS_FROM_LINKING") && intent.hasExtra("EXTRA_URL")) {
            val url = intent.getStringExtra("EXTRA_URL")
            url?.let { handleDeepLinking(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        if (mBillingManager != null) {
            mBillingManager!!.onPause()
        }
        BaseApplication.activityPaused()
    }

    /**
     * The first press only shows a toast; the next one closes every activity of this task affinity
     * and plays the exit animation.
     */
    override fun onBackPressed() {
        if (exitMessageShowed) {
            finishAffinity()
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        } else {
            exitMessageShowed = true
            Toast.makeText(this, R.string.please_tap_back, Toast.LENGTH_LONG).show()
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
    }

    /**
     * Inflates the homepage menu and decides which action shows. Search shows only when search is
     * enabled and the cart icon is off, and the cart only when it is on, so the two never appear
     * together. The search field is then tinted and given listeners that keep its colors and the
     * toolbar logo in step with its state.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_homepage, menu)
        itemSearch = menu.findItem(R.id.action_search)
        itemCart = menu.findItem(R.id.action_cart)
        // This cast has no null check, so the menu resource must contain action_search with a
        // SearchView action view.
        val search = itemSearch?.actionView as SearchView
        if (AppResources.getBoolean(R.bool.show_search) && !AppSettings.instance().displayCartIcon) {
            search.findViewById<EditText>(R.id.search_src_text).setTextColor(Color.GRAY)
            search.findViewById<EditText>(R.id.search_src_text).setHintTextColor(Color.LTGRAY)

            // iconColor is recomputed from the current header color on each read, so these tints
            // follow the active theme.
            search.findViewById<ImageView>(R.id.search_button).setColorFilter(iconColor)
            search.findViewById<ImageView>(R.id.search_close_btn).setColorFilter(iconColor)
        } else {
            itemSearch?.isVisible = false
        }

        if (!AppSettings.instance().displayCartIcon) {
            itemCart?.isVisible = false
        }

        // With dark action bar text the cart icon gets the same icon color as search; otherwise it
        // keeps its drawable colors.
        if (SettingsUtils.isActionBarTextDark()) {
            val colorFilter: ColorFilter =
                PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            val cart = resources.getDrawable(R.drawable.ic_cart)
            cart.colorFilter = colorFilter
            itemCart?.icon = cart
        }

        // Submitting starts the search, then clears and collapses the field; returning false
        // leaves the default handling in place.
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                searchFor(s)
                search.setQuery("", false)
                search.isIconified = true
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                // Each text change reapplies the gray text and hint colors and the icon tints when
                // the action bar text is dark, as do the motion, click and expand handlers below.
                if (SettingsUtils.isActionBarTextDark()) {
                    search.findViewById<EditText>(R.id.search_src_text)
                        .setTextColor(Color.GRAY)
                    search.findViewById<EditText>(R.id.search_src_text)
                        .setHintTextColor(Color.LTGRAY)
                    search.findViewById<ImageView>(R.id.search_button)
                        .setColorFilter(iconColor)
                    search.findViewById<ImageView>(R.id.search_close_btn)
                        .setColorFilter(iconColor)
                }
                return false
            }
        })
        search.findViewById<View>(R.id.search_close_btn).setOnGenericMotionListener(View.OnGenericMotionListener { view, motionEvent ->
            if (SettingsUtils.isActionBarTextDark()) {
                search.findViewById<EditText>(R.id.search_src_text)
                    .setTextColor(Color.GRAY)
                search.findViewById<EditText>(R.id.search_src_text)
                    .setHintTextColor(Color.LTGRAY)
                search.findViewById<ImageView>(R.id.search_button).setColorFilter(iconColor)
                search.findViewById<ImageView>(R.id.search_close_btn)
                    .setColorFilter(iconColor)
            }
            false
        })
        // Closing clears both the raw edit text and the query, collapses the action view and
        // brings back the toolbar logo hidden when search opened.
        search.findViewById<ImageView>(R.id.search_close_btn)
            .setOnClickListener {
                val editText = findViewById<EditText>(R.id.search_src_text)
                if (SettingsUtils.isActionBarTextDark()) {
                    search.findViewById<EditText>(R.id.search_src_text)
                        .setTextColor(Color.GRAY)
                    search.findViewById<EditText>(R.id.search_src_text)
                        .setHintTextColor(Color.LTGRAY)
                    search.findViewById<ImageView>(R.id.search_button)
                        .setColorFilter(iconColor)
                    search.findViewById<ImageView>(R.id.search_close_btn)
                        .setColorFilter(iconColor)
                }
                editText.setText("")
                search.setQuery("", false)
                search.onActionViewCollapsed()
                itemSearch?.collapseActionView()
                binding.toolbar.actionBarLogo.makeVisible()
            }
        // Opening search hides the logo to make room for the field; both the close button and the
        // close listener show it again.
        search.setOnSearchClickListener {
            binding.toolbar.actionBarLogo.makeGone()
            if (SettingsUtils.isActionBarTextDark()) {
                search.findViewById<EditText>(R.id.search_src_text)
                    .setTextColor(Color.GRAY)
                search.findViewById<EditText>(R.id.search_src_text)
                    .setHintTextColor(Color.LTGRAY)
                search.findViewById<ImageView>(R.id.search_button)
                    .setColorFilter(iconColor)
                search.findViewById<ImageView>(R.id.search_close_btn)
                    .setColorFilter(iconColor)
            }
        }
        search.setOnCloseListener {
            binding.toolbar.actionBarLogo.makeVisible()
            false
        }
        search.queryHint = AppResources.getString(R.string.msg_search)
        return true
    }

    /**
     * Runs whenever the menu is prepared: it wires the cart view to checkout and refreshes the
     * badge from CartSettings.currentNumber, so the badge is also current without an
     * "updated-order-number" broadcast.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val cartView = menu.findItem(R.id.action_cart).actionView
        cartView?.setOnClickListener {
            CartSettings.startCheckout(this)
        }
        val count: Int = CartSettings.currentNumber
        val imageBadgeView = cartView?.findViewById<View>(R.id.cart_menu_icon) as ImageBadgeView
        imageBadgeView.badgeValue = count
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Opens the search screen for a non-empty query, and an empty query does nothing. Without
     * internet only an error toast is shown, even for an empty query.
     */
    private fun searchFor(search: String) {
        if(CommonFunctions.hasInternet()){
            if (search.isNotEmpty()) {
                val options = SearchOptions(search)
                SearchActivity.startActivity(applicationContext, options)
                overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out)
            }
        }else{
            Toast.makeText(
                applicationContext,
                AppResources.getString(R.string.error_internet),
                Toast.LENGTH_LONG
            ).show()
        }

    }

    /**
     * The toolbar home button opens the drawer in hamburger mode and is consumed in every mode;
     * other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (Config.instance().hamburgerNavigationEnabled) {
                drawerLayout.openDrawer(GravityCompat.START)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Syncs local subscription state with the purchase list, then checks the saved purchase id
     * against the store. Non-empty purchases mark the user subscribed, with the first product of
     * the first purchase as the purchase id. An empty list clears an earlier subscription:
     * authorized users, or any user when login is disabled, get loaded pages refreshed; others go
     * to the splash screen and this activity finishes.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        val mySharedPreferences = MySharedPreferences(this)
        mySharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases)

        if (purchases.isNotEmpty()) {
            // this means that we have subscription
            AuthorizeFunctions.setSubscriptionStatus(true)
            AuthorizeFunctions.setPurchaseId(purchases[0].skus[0])
        } else {
            if (AuthorizeFunctions.isSubscribed()) {
                AuthorizeFunctions.setSubscriptionStatus(false)
                if (AuthorizeFunctions.isAuthorized() ||
                    LoginSettings.instance().type == LoginType.DISABLED
                ) {
                    CommonFunctions.updatingLoadedPages()
                } else {
                    startActivity(Intent(this, SplashScreenActivity::class.java))
                    finish()
                }
            }
        }
        // Asks for subscription details of the saved purchase id. The drawer's subscription item
        // stays only if a returned product id equals that id, and a non-OK response returns early
        // and leaves it. Example: purchase id "gold" with products ["gold"] keeps the item; with
        // ["silver"] it is removed.
        mBillingManager!!.querySkuDetailsAsync(
            BillingClient.SkuType.SUBS,
            AuthorizeFunctions.getPurchaseId()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return@querySkuDetailsAsync
            }
            var hasSubscription = false
            for (details in skuDetailsList) {
                val sku = details.productId
                if (sku == AuthorizeFunctions.getPurchaseId()) {
                    if (AuthorizeFunctions.isSubscribed()) {
                        for (purchase in purchases) {
                            val skus = purchase.skus
                            if (skus.isEmpty()) continue
                            for (skuInPurchase in skus) {
                                if (skuInPurchase == AuthorizeFunctions.getPurchaseId()) {
                                    break
                                }
                            }
                        }
                    }
                    hasSubscription = true
                }
            }
            if (!hasSubscription) {
                removeSubscriptionMenuItem()
            }
        }
    }

    /**
     * A billing connection triggers a fresh purchase query, whose result arrives in
     * onPurchasesUpdated.
     */
    override fun onServiceConnected() {
        mBillingManager!!.queryPurchases()
    }

    /**
     * Opens the screen a push points to. On a launch push the target comes from options and is
     * started for result; otherwise it comes from the intent extras written by onOpenedFromPush
     * and is started normally. A post id wins over a URL: post 42 opens its article; post 0 with a
     * URL opens that URL as a LINK web page; with neither, the splash screen restarts and this
     * activity finishes.
     */
    private fun loadFromPush(pushOnAppStart: Boolean) {
        var postId = 0
        var postUrl = ""
        if (pushOnAppStart) {
            postId = options.postId ?: 0
            postUrl = options.url ?: ""
        } else {
            postId = intent.getIntExtra("EXTRA_POST_ID", 0)
            postUrl = intent.getStringExtra("EXTRA_URL") ?: ""
        }
        if (postId != 0) {
            val options = ArticleOptions(postId, "")
            val intent = ArticleActivity.newIntent(this, options)
            startActivityFromPush(pushOnAppStart, intent)
            overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out)
        } else if (!TextUtils.isEmpty(postUrl)) {
            val options = WebOptions("", postUrl, NavigationType.LINK.toString(), true)
            startActivityFromPush(pushOnAppStart, WebActivity.newIntent(this, options))
            overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out)
        } else {
            startActivity(Intent(this, SplashScreenActivity::class.java))
            finish()
        }
    }

    /**
     * Tabbed navigation takes priority over horizontal. When both are off, a single posts fragment
     * tagged "homescreen" fills the container: a LINK fragment on the web posts URL for the WEB
     * list type, or a CATEGORY fragment on the posts URL otherwise.
     */
    private fun setupNavigation(theme: IThemeSettings) {
        val tabbedNavigationEnabled = Config.instance().tabbedNavigationEnabled
        val horizontalNavigationEnabled = Config.instance().horizontalNavigationEnabled
        if (tabbedNavigationEnabled) {
            setupBottomNavigation(theme)
        } else if (horizontalNavigationEnabled) {
            setupHorizontalNavigation()
        } else {
            val fragment =
                if (PostSettings.instance().type == ListType.WEB) EndpointFragmentFactory.getFragment(
                    NavigationType.LINK,
                    SettingsUtils.getWebPostsUrl()
                ) else EndpointFragmentFactory.getFragment(
                    NavigationType.CATEGORY, SettingsUtils.getPostsUrl()
                )
            fragmentManager.beginTransaction().add(R.id.container, fragment, "homescreen")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Colors the system navigation bar with the tab color, or white when it cannot be parsed. For
     * a light color it adds the light-navigation-bar flag so system icons draw dark; the flag is
     * only added here, never cleared.
     */
    override fun setupNavigationBarColor(theme: IThemeSettings) =
        window.run {
            val safeColor = Utils.safeParseColor(theme.tabColor, Color.WHITE)
            navigationBarColor = safeColor

            safeColor.let {
                if (!SettingsUtils.isColorDark(it)) {
                    decorView.systemUiVisibility =
                        decorView.systemUiVisibility or
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
        }


    /**
     * Fills the container with one WildcardFragment built from WildcardOptions(0, true), tagged
     * "horizontal".
     */
    private fun setupHorizontalNavigation() {
        val options = WildcardOptions(0, true)
        val fragment = WildcardFragment.newInstance(options)
        fragmentManager.beginTransaction().add(R.id.container, fragment, "horizontal")
            .commitAllowingStateLoss()
    }

    /**
     * Builds the bottom menu and its fragments from the configured tabs in two passes. The first
     * makes a fragment and a menu item for each enabled tab of a supported type. The second adds
     * every fragment to the container, showing only the first home, list or link tab. Colors and
     * label padding are applied last.
     */
    private fun setupBottomNavigation(theme: IThemeSettings) {
        val tabs = BottomNavigation.instance().tabs
        binding.bottomNavigation.makeVisible()
        binding.bottomNavigation.setOnNavigationItemSelectedListener(this)
        val menu = binding.bottomNavigation.menu
        var fragment: Fragment?
        var length: Int = tabs.size
        // Menu ids are 1-based and count only enabled tabs with a fragment, while NavigationItem.id keeps the
        // index in the configured tabs. For tabs [A on, B off, C on], the menu ids are 1 and 2 and
        // the item ids are 0 and 2.
        var menuIndex = 0
        for (i in 0 until length) {
            val tab = tabs[i]
            if (!tab.enabled) {
                continue
            }
            when (tab.type) {
                // Home and list tabs, and link tabs that carry items, use a WildcardFragment
                // indexed by the tab's position in the full configured list.
                TabType.HOMESCREEN, TabType.LIST -> fragment =
                    WildcardFragment.newInstance(WildcardOptions(i))
                TabType.LINK -> if (tab.items.size > 0) {
                    fragment = WildcardFragment.newInstance(WildcardOptions(i))
                } else {
                    // A link tab without items is a web page. setBottomTabNumber gets i + 1, the
                    // 1-based position among all configured tabs, disabled ones included, so it
                    // can differ from the menu id.
                    fragment = WebEndpointFragment.Builder()
                        .setUrl(tab.endpointUrl)
                        .setType(NavigationType.LINK)
                        .setBottomTabNumber(i + 1)
                        .build()
                }
                TabType.SETTINGS -> fragment = SettingsFragment()
                // Favorites come from the web favorites URL for WEB lists, otherwise from the
                // local favorites database, read at setup time.
                TabType.FAVORITES -> if (PostSettings.instance().type == ListType.WEB) {
                    fragment = WebEndpointFragment.Builder()
                        .setUrl(DatabaseFunctions.getFavoritesUrl())
                        .setType(NavigationType.FAVORITES).build()
                } else {
                    fragment = NativeEndpointFragment.Builder()
                        .setPosts(DatabaseFunctions.getFavorites(BaseApplication.instance))
                        .setType(NavigationType.FAVORITES)
                        .build()
                }
                TabType.SECTIONS -> {
                    fragment = WebEndpointFragment.Builder()
                        .setUrl(SettingsUtils.getSectionsUrl())
                        .setType(NavigationType.LINK)
                        .setBottomTabNumber(i + 1)
                        .build()
                }

                else -> fragment = null
            }
            // A tab without a fragment gets no menu item, so menu ids stay fragmentList positions + 1.
            fragmentList.add(NavigationItem(i, tab.type, fragment ?: continue))
            menuIndex++

            // Stop adding tabs if the menu rejects the item.
            try {
                menu.add(0, menuIndex, 0, tab.label)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                // This return leaves the whole method, so the fragment transactions and theming
                // below are skipped too, and the last fragmentList entry has no menu item.
                return
            }
            // The icon is fetched as a bitmap with full disk caching; menu.size() right after the
            // add, the new item's 1-based position, is passed to the target together with the
            // menu.
            val itemListSize = menu.size()
            Glide.with(this).load(tab.iconUrl).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(SetupBottomNavigationTarget(menu, itemListSize, this))
        }
        length = fragmentList.size
        var hasActiveFragment = false
        // Every fragment is added once with its list position as tag, so later tab switches only
        // hide and show. The first home, list or link tab becomes active and its menu item is
        // checked, with activeTabId set to i + 1 to agree with the menu id. With no such tab
        // nothing is shown and activeFragment stays null.
        for (i in 0 until length) {
            val item = fragmentList[i]
            when (item.type) {
                TabType.HOMESCREEN, TabType.LIST, TabType.LINK -> if (!hasActiveFragment) {
                    fragmentManager.beginTransaction()
                        .add(R.id.container, item.fragment, i.toString())
                        .commitAllowingStateLoss()
                    activeFragment = item.fragment
                    hasActiveFragment = true
                    activeTabId = i + 1
                    menu.getItem(i).isChecked = true
                } else {
                    fragmentManager.beginTransaction()
                        .add(R.id.container, item.fragment, i.toString()).hide(item.fragment)
                        .commitAllowingStateLoss()
                }
                TabType.SETTINGS, TabType.SECTIONS, TabType.FAVORITES -> {
                    fragmentManager.beginTransaction()
                        .add(R.id.container, item.fragment, i.toString()).hide(item.fragment)
                        .commitAllowingStateLoss()
                }
                else -> {
                }
            }
        }
        val tabIconActiveColor: String = theme.tabIconActiveColor
        val tabIconInactiveColor: String = theme.tabIconInactiveColor
        val tabColor: String = theme.tabColor
        binding.bottomNavigation.itemIconTintList = Utils.selectorForColor(tabIconActiveColor, tabIconInactiveColor)
        binding.bottomNavigation.itemTextColor = Utils.selectorForColor(tabIconActiveColor, tabIconInactiveColor)
        binding.bottomNavigation.setBackgroundColor(Utils.safeParseColor(tabColor, Color.WHITE))

        // Here we remove the padding of the large labels.
        val bottomNavigationMenuView: BottomNavigationMenuView =
            binding.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        // The first child of the BottomNavigationView is cast to its menu view; items without a
        // large label view are left as they are.
        for (i in 0 until bottomNavigationMenuView.childCount) {
            val item = bottomNavigationMenuView.getChildAt(i) as BottomNavigationItemView
            val textView: TextView? = item.findViewById<View>(R.id.navigation_bar_item_large_label_view) as? TextView
            textView?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Removes the subscription entry from the drawer menu. It is called from the second
     * billing-connection callback in onResume and when the store details lack the saved purchase
     * id.
     */
    private fun removeSubscriptionMenuItem() {
        val navigationMenu = navigationView.menu
        navigationMenu.removeItem(R.id.subscribe_navigation_menu_item)
    }

    /**
     * Only a launch push uses a request code, so that onActivityResult can start config loading
     * when the opened screen returns.
     */
    private fun startActivityFromPush(initialPush: Boolean, intent: Intent) {
        if (initialPush) {
            startActivityForResult(intent, PUSH_ON_APP_START_REQUEST_CODE)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Tag URLs open in a custom tab, and URLs ending in "#" are ignored. Any other URL is resolved
     * on a new thread: a post opens its article by ID, a page opens in the web screen with the
     * original URL, and a category opens the web screen on the category URL built from its ID. A
     * null post, a null type or any other type opens nothing.
     */
    private fun handleDeepLinking(url: String) {
        if (LinkUtil.isTag(url)) {
            LinkUtil.openInCustomTab(this, url)
        } else if (!url.endsWith("#")) {
            Thread(Runnable {
                val post = ZalverelAPI().getPostFromUrlRetrofit(url, true, 0) ?: return@Runnable
                if (post.type == null) return@Runnable
                when (post.type) {
                    "post" -> {
                        val options = ArticleOptions(post.ID, "")
                        ArticleActivity.startActivity(this, options)
                    }
                    "page" -> {
                        val options = WebOptions(post.title!!, url, NavigationType.LINK.toString(), true)
                        WebActivity.startActivity(this, options)
                    }
                    "category" -> {
                        val title = post.title!!
                        val categoryUrl = SettingsUtils.getCategoryUrl(post.ID)
                        val options =
                            WebOptions(title, categoryUrl, NavigationType.LINK.toString(), true)
                        WebActivity.startActivity(this, options)
                    }
                }
            }).start()
        }
    }

    /**
     * True for a launch push that carries a post id or a non-empty URL; onActivityCreated then
     * defers config loading until that screen returns.
     */
    private val isNewScreenPush: Boolean
        get() = options.fromPush &&
            (options.postId != null ||
                options.url?.isNotEmpty() == true)

    /**
     * id is the tab's index in the configured tab list, not its menu id; fragment is always
     * non-null because tabs without one are skipped.
     */
    data class NavigationItem(val id: Int, val type: TabType, val fragment: Fragment)

    companion object {
        // Request code that startActivityFromPush passes for launch pushes and that
        // onActivityResult matches.
        private const val PUSH_ON_APP_START_REQUEST_CODE = 0
        // Shows the shake listener's dialog when demo mode is on but no URL has been set.
        private fun initializeDemoMode() {
            if (SettingsUtils.isInDemoModeButHasNoUrl()) {
                ShakeSensorListener.getShakeListener().showDialog(null)
            }
        }

        // Runs ConfigLoadingTask on the shared thread pool executor, so it can run alongside other
        // AsyncTasks instead of waiting in the serial queue.
        private fun startConfigLoading() {
            ConfigLoadingTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        // Builds an intent carrying the options for callers that start it themselves;
        // startActivity below adds FLAG_ACTIVITY_NEW_TASK, so it also works from a context that is
        // not an activity.
        @JvmStatic
        fun newIntent(context: Context, options: HomepageOptions): Intent {
            val intent = Intent(context, HomepageActivity::class.java)
            intent.putExtra(EXTRA_OPTIONS, options)
            return intent
        }

        @JvmStatic
        fun startActivity(context: Context, options: HomepageOptions) {
            val intent = Intent(context, HomepageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(EXTRA_OPTIONS, options)
            context.startActivity(intent)
        }
    }

    /**
     * White when the current theme's header color is dark, gray otherwise, recomputed on each read
     * from the current configuration.
     */
    private val iconColor: Int
        get() = if (SettingsUtils.isColorDark(ThemeUtils.getCurrentTheme(resources.configuration).headerColor)) Color.WHITE else Color.GRAY
}
