/*
 * Base for layout-inflated fragments that follow the theme. onViewCreated records the night mode,
 * passes the current theme to onFragmentCreated and registers for the theme broadcast. That
 * broadcast, or a configuration change with a different night mode, re-themes through applyTheme.
 * The receiver is unregistered in onDestroyView, so it lives exactly as long as the view.
 */
package com.zalverel.ui.global.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalverel.config.base.IThemeSettings
import com.zalverel.utils.ThemeUtils

/**
 * Fragment inflated from [layoutId]. [onFragmentCreated] runs once its view exists, [onThemeChanged]
 * on every ThemeUtils theme broadcast and night-mode change while the view lives.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    /**
     * Night bits of uiMode last applied, compared in onConfigurationChanged.
     */
    private var nightMode = Configuration.UI_MODE_NIGHT_UNDEFINED

    private val themeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = applyTheme(resources.configuration)
    }

    abstract fun onFragmentCreated(theme: IThemeSettings)

    abstract fun onThemeChanged(theme: IThemeSettings, configuration: Configuration)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        onFragmentCreated(ThemeUtils.getCurrentTheme(resources.configuration))
        // Registration is per view: a recreated view registers again after onDestroyView has
        // unregistered the previous one.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(themeReceiver, IntentFilter(ThemeUtils.CHANGE_CURRENT_THEME))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Without a view there is nothing to re-theme; the next onViewCreated reads the theme
        // afresh.
        if (view != null && newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK != nightMode) {
            applyTheme(newConfig)
        }
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so onThemeChanged never runs while there
        // is no view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(themeReceiver)
        super.onDestroyView()
    }

    private fun applyTheme(configuration: Configuration) {
        nightMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        onThemeChanged(ThemeUtils.getCurrentTheme(configuration), configuration)
    }
}
