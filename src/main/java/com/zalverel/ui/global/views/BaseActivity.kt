/*
 * Base for view-bound activities. onCreate builds or keeps the binding, sets it as content and
 * wires the drawer. It then passes the current theme to the navigation-bar hook and to
 * onActivityCreated. Later, a local theme broadcast or a change of night mode re-reads the theme
 * through applyTheme, which records the night mode and calls the same hook and onThemeChanged. The
 * receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.zalverel.ui.global.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding
import com.google.android.material.navigation.NavigationView
import com.zalverel.activity.DrawerFragmentActivity
import com.zalverel.config.Config
import com.zalverel.config.base.IThemeSettings
import com.zalverel.utils.ThemeUtils

/**
 * Activity with a view binding and the current theme. A subclass may set [binding] before
 * super.onCreate; otherwise [inflateBinding] supplies it. [onActivityCreated] runs once the content
 * is set, [onThemeChanged] on every ThemeUtils theme broadcast and night-mode change. A DrawerLayout
 * root and its NavigationView become the drawer of DrawerFragmentActivity.
 */
abstract class BaseActivity<B : ViewBinding> : DrawerFragmentActivity() {
    lateinit var binding: B
    /**
     * Night bits of uiMode from the last theming; onConfigurationChanged compares against them to
     * ignore changes that leave night mode alone.
     */
    private var nightMode = Configuration.UI_MODE_NIGHT_UNDEFINED

    private val themeReceiver = object : BroadcastReceiver() {
        // The intent is not read; the activity's current configuration is used instead.
        override fun onReceive(context: Context, intent: Intent) = applyTheme(resources.configuration)
    }

    abstract fun inflateBinding(): B

    abstract fun onActivityCreated(theme: IThemeSettings)

    abstract fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration)

    open fun setupNavigationBarColor(theme: IThemeSettings) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isInitialized lets a subclass assign binding before super.onCreate, so it is never
        // inflated twice.
        if (!::binding.isInitialized) binding = inflateBinding()
        setContentView(binding.root)
        // Runs after setContentView because it inspects binding.root.
        setupDrawer()
        // Recorded before the first theming so the first night-mode comparison has a baseline.
        nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val theme = ThemeUtils.getCurrentTheme(resources.configuration)
        setupNavigationBarColor(theme)
        onActivityCreated(theme)
        // Registered after onActivityCreated, so no theme broadcast reaches the subclass before
        // its setup.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(themeReceiver, IntentFilter(ThemeUtils.CHANGE_CURRENT_THEME))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Example: switching from light to dark changes the night bits and re-themes; a rotation
        // alone keeps them and is ignored here.
        if (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK != nightMode) applyTheme(newConfig)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver)
        super.onDestroy()
    }

    private fun applyTheme(configuration: Configuration) {
        nightMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val theme = ThemeUtils.getCurrentTheme(configuration)
        setupNavigationBarColor(theme)
        onThemeChanged(theme, configuration)
    }

    /** The drawer holds the hamburger navigation when the config enables it; otherwise it stays shut. */
    private fun setupDrawer() {
        // Only a DrawerLayout root gets a drawer; any other root leaves drawerLayout and
        // navigationView untouched.
        val drawer = binding.root as? DrawerLayout ?: return
        drawerLayout = drawer
        // Only direct children are searched, and the first NavigationView found is used.
        val navigation = drawer.children.firstOrNull { it is NavigationView } as NavigationView?
        if (navigation != null) navigationView = navigation
        if (navigation != null && Config.instance().hamburgerNavigationEnabled) {
            setupNavigationDrawer()
        } else {
            // Locking closed keeps the user from opening the drawer when there is no
            // NavigationView or hamburger navigation is off.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }
}
