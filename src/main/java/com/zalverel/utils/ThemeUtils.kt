/*
 * Stores the user's dark-mode choice and works out which app theme and which WebView force-dark
 * mode apply. changeCurrentTheme saves the chosen id and then sends a local broadcast, so
 * receivers can call the getters again. Both getters use the same order of checks: the global
 * dark-mode flag from Config, then the stored id, then the system night-mode bits of the given
 * Configuration.
 */
package com.zalverel.utils

import android.content.Intent
import android.content.res.Configuration
import android.webkit.WebSettings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ml.MassisPost.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.BaseApplication
import com.zalverel.config.Config
import com.zalverel.config.base.IThemeSettings

class ThemeUtils {
    companion object {
        const val CHANGE_CURRENT_THEME = "CHANGE_CURRENT_THEME"

        fun changeCurrentTheme(settingsId: Int) {
            // Saved before the broadcast is sent, so a receiver that reads the preference straight
            // away sees the new id.
            AppPreferences.putValue("dark_mode_settings", settingsId)
            val intent = Intent(CHANGE_CURRENT_THEME)
            LocalBroadcastManager.getInstance(BaseApplication.context).sendBroadcast(intent)
        }

        fun getCurrentTheme(configuration: Configuration?) : IThemeSettings {
            val lightTheme = Config.instance().lightThemeSettings
            val darkTheme = Config.instance().darkThemeSettings

            // With dark mode switched off in Config, the stored choice is ignored and the light
            // theme is always returned.
            if (Config.instance().darkModeEnabled.not()) {
                return lightTheme
            }

            // Only the explicit enabled or disabled ids force a theme; any other stored or default
            // id falls through to follow the system setting.
            val settingsId = AppPreferences.getValue("dark_mode_settings", R.id.dark_mode_default)
            return when (settingsId) {
                R.id.dark_mode_enabled -> darkTheme
                R.id.dark_mode_disabled -> lightTheme
                else -> {
                    // A null configuration gives null flags, and so the light theme. For example,
                    // a uiMode with UI_MODE_NIGHT_YES gives the dark theme, and
                    // UI_MODE_NIGHT_UNDEFINED gives the light one.
                    val nightModeFlags = configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
                    when (nightModeFlags) {
                        Configuration.UI_MODE_NIGHT_YES -> darkTheme
                        Configuration.UI_MODE_NIGHT_NO -> lightTheme
                        else -> lightTheme
                    }
                }
            }
        }

        /**
         * Follows the same decisions as getCurrentTheme but returns a WebSettings force-dark
         * constant. JvmStatic lets Java callers call it on ThemeUtils directly.
         */
        @JvmStatic
        fun getCurrentWebViewTheme(configuration: Configuration?) : Int {
            if (Config.instance().darkModeEnabled.not()) {
                return WebSettings.FORCE_DARK_OFF
            }

            val settingsId = AppPreferences.getValue("dark_mode_settings", R.id.dark_mode_default)
            return when (settingsId) {
                R.id.dark_mode_enabled -> WebSettings.FORCE_DARK_ON
                R.id.dark_mode_disabled -> WebSettings.FORCE_DARK_OFF
                else -> {
                    val nightModeFlags = configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
                    when (nightModeFlags) {
                        Configuration.UI_MODE_NIGHT_YES -> WebSettings.FORCE_DARK_ON
                        Configuration.UI_MODE_NIGHT_NO -> WebSettings.FORCE_DARK_OFF
                        else -> WebSettings.FORCE_DARK_OFF
                    }
                }
            }
        }
    }
}
