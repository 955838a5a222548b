/*
 * Builds the navigation drawer menu from the configured navigation entries, and closes the drawer
 * when the activity pauses or receives a new intent. setupNavigationDrawer clears the menu and
 * adds one item per entry. Each item either carries an intent to launch or has a click listener
 * that runs its own action, and some entries are left out depending on login or registration
 * state. After the menu is built, a copy of each item's group, id, order, title and intent is
 * written into a shared MenuBuilder on Utils. drawerLayout and navigationView are lateinit, so
 * they must be assigned before setupNavigationDrawer runs.
 */
package com.zalverel.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import com.zalverel.config.Config
import com.zalverel.config.PostSettings
import com.zalverel.config.type.ListType
import com.zalverel.config.type.NavigationType
import com.zalverel.config.type.OpeningMethod
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.ui.search.SearchActivity
import com.zalverel.ui.search.SearchOptions
import com.zalverel.ui.settings.SettingsActivity
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ShareUtils
import com.zalverel.utils.Utils

abstract class DrawerFragmentActivity : BaseFragmentActivity() {
    /**
     * The pause and new-intent handlers check isInitialized first, but the home-screen item's
     * click listener uses this directly.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView

    /**
     * ColorStateList takes the first state set that matches, so the order matters and the empty
     * set must come last as the fallback.
     */
    private val states = arrayOf(
        intArrayOf(android.R.attr.state_selected), // selected
        intArrayOf(
            android.R.attr.state_focused,
            android.R.attr.state_pressed
        ), // focused and pressed
        intArrayOf() // default empty state
    )
    /**
     * Matched to states by index, so both arrays must keep the same length and order.
     */
    private val colors = intArrayOf(
        Color.RED, // selected
        Color.BLUE, // focused and pressed
        Color.GRAY // the default empty state
    )

    override fun onPause() {
        super.onPause()

        // Guards against a pause that happens before a subclass has assigned the drawer layout.
        if (::drawerLayout.isInitialized)
            drawerLayout.closeDrawers()
    }

    /**
     * A new intent delivered to an existing instance also closes any open drawer.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (::drawerLayout.isInitialized)
            drawerLayout.closeDrawers()
    }

    fun setupNavigationDrawer() {
        val menu = navigationView.menu
        // Clearing first means repeated calls rebuild the menu instead of adding duplicate items.
        menu.clear()
        navigationView.itemTextColor = ColorStateList(states, colors)
        navigationView.itemIconTintList = ColorStateList(states, colors)

        for (navigation in Config.instance().hamburgerNavigation) {
            when (navigation.type) {
                NavigationType.PAGE -> {
                    // The id is appended directly to the pages base URL: a base of "X/" and id
                    // "42" give "X/42".
                    val pagesUrl = SettingsUtils.getPageUrl() + navigation.id
                    val options = WebOptions(navigation.label, pagesUrl)
                    val intent = WebActivity.newIntent(this, options)
                    addMenuItem(menu, navigation.label).intent = intent
                }
                NavigationType.CATEGORY -> {
                    // When the post list type is WEB, the entry opens in a web view. Otherwise it
                    // opens in NativeActivity with title, type and endpoint extras; the favorites
                    // branch below follows the same split but passes no endpoint.
                    if (PostSettings.instance().type == ListType.WEB) {
                        val options = WebOptions(
                            navigation.label,
                            navigation.endpointUrl,
                            navigation.type.toString()
                        )
                        val intent = WebActivity.newIntent(this, options)
                        addMenuItem(menu, navigation.label).intent = intent
                    } else {
                        val intent = Intent(this, NativeActivity::class.java)
                        intent.putExtra(NativeActivity.EXTRA_TITLE, navigation.label)
                        intent.putExtra(NativeActivity.EXTRA_TYPE, navigation.type.toString())
                        intent.putExtra(NativeActivity.EXTRA_ENDPOINT, navigation.endpointUrl)
                        addMenuItem(menu, navigation.label).intent = intent
                    }
                }
                NavigationType.POST -> {
                    // Posts open by id, with an empty string as the second option.
                    val options = ArticleOptions(navigation.id, "")
                    val intent = ArticleActivity.newIntent(this, options)
                    addMenuItem(menu, navigation.label).intent = intent
                }
                NavigationType.LINK -> {
                    val link = navigation.link
                    val label = navigation.label
                    // Link, label and opening method are captured here, so each listener uses its
                    // own entry's values when clicked.
                    val methodToOpen = navigation.openingMethod

                    addMenuItem(menu, navigation.label)
                        .setOnMenuItemClickListener {
                            when (methodToOpen) {
                                OpeningMethod.NATIVE -> {
                                    LinkUtil.openInNativeBrowser(baseContext, link, label)
                                }
                                OpeningMethod.INTERNAL -> {
                                    LinkUtil.openInCustomTab(baseContext, link)
                                }
                                OpeningMethod.EXTERNAL -> {
                                    LinkUtil.openInBrowser(baseContext, link)
                                }
                                else -> {}
                            }
                            // Returning true marks the click as handled. With an opening method
                            // not listed above, nothing opens but the click is still consumed.
                            true
                        }
                }
                NavigationType.LOGIN -> {
                    // The login item appears only for users who are neither subscribed nor
                    // authorized. The check runs when the menu is built, so a later change shows
                    // only after the menu is rebuilt.
                    if (!AuthorizeFunctions.isSubscribed() && !AuthorizeFunctions.isAuthorized()) {
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true)
                        addMenuItem(menu, navigation.label).intent = intent
                    }
                }
                NavigationType.REGISTRATION -> {
                    // Once registration has succeeded, the registration item is left out.
                    if (!AuthorizeFunctions.isRegistrationSuccess()) {
                        val intent = Intent(this, RegistrationActivity::class.java)
                        addMenuItem(menu, navigation.label).intent = intent
                    }
                }
                NavigationType.FAVORITES -> {
                    if (PostSettings.instance().type == ListType.WEB) {
                        // In web mode, favorites open at a URL supplied by the database functions.
                        val favoritesUrl = DatabaseFunctions.getFavoritesUrl()
                        val options =
                            WebOptions(navigation.label, favoritesUrl, navigation.type.toString())
                        val intent = WebActivity.newIntent(this, options)
                        addMenuItem(menu, navigation.label).intent = intent
                    } else {
                        val intent = Intent(this, NativeActivity::class.java)
                        intent.putExtra(NativeActivity.EXTRA_TITLE, navigation.label)
                        intent.putExtra(NativeActivity.EXTRA_TYPE, navigation.type.toString())
                        addMenuItem(menu, navigation.label).intent = intent
                    }
                }
                NavigationType.SETTINGS -> {
                    val intent = Intent(this, SettingsActivity::class.java)
                    addMenuItem(menu, navigation.label).intent = intent
                }
                NavigationType.HOMESCREEN -> addMenuItem(menu, navigation.label)
                    .setOnMenuItemClickListener {
                        // Home launches no activity. It sends a local broadcast with action
                        // "click_home_screen" to any in-process receiver, then closes the drawer.
                        val intent = Intent("click_home_screen")
                        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent)
                        drawerLayout.closeDrawers()
                        true
                    }
                NavigationType.SEARCH -> {
                    // Search opens with an empty query.
                    val intent = SearchActivity.newIntent(this, SearchOptions(""))
                    addMenuItem(menu, navigation.label).intent = intent
                }
                NavigationType.OAUTHLINK -> {
                    val link = navigation.link
                    addMenuItem(menu, navigation.label).setOnMenuItemClickListener {
                        // OAuth links always open in the external browser, whatever opening method
                        // is configured.
                        LinkUtil.openInBrowser(baseContext, link)
                        true
                    }
                }
                else -> {}
            }
        }

        // Each call replaces the shared menu with a fresh MenuBuilder. Only title, ids, order and
        // intent are copied, so link and home items, which rely on click listeners, carry no
        // action in this copy.
        Utils.menu = MenuBuilder(this)
        Utils.menu.clear()
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            Utils.menu.add(item.groupId, item.itemId, item.order, item.title).setIntent(item.intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Acts only for request code 1 when the first permission was granted. It then shares the
        // image whose URL is in this activity's current intent; a denial or any other code does
        // nothing.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ShareUtils.shareFeatureImage(
                this,
                intent.getStringExtra(ShareUtils.EXTRA_IMAGE_URL)
            )
        }
    }

    companion object {
        /**
         * Every item uses group NONE, id NONE and order 1, so items keep their insertion order and
         * cannot be told apart by id.
         */
        private fun addMenuItem(menu: Menu, titleString: String): MenuItem {
            return menu.add(Menu.NONE, Menu.NONE, 1, titleString)
        }
    }
}
