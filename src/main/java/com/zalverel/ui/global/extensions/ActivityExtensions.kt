package com.zalverel.ui.global.extensions

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.ml.MassisPost.R
import com.zalverel.config.DarkThemeSettings
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.ToolbarUtils

/**
 * Makes [toolbar] the action bar (once, so a toolbar menu listener set later stays in place),
 * coloured with [color], with an up button and no title of its own.
 */
fun AppCompatActivity.setupActionBarView(toolbar: Toolbar, color: String) {
    if (supportActionBar == null) setSupportActionBar(toolbar)
    supportActionBar?.run {
        setDisplayShowTitleEnabled(false)
        setDisplayHomeAsUpEnabled(true)
        setHomeButtonEnabled(true)
    }
    ToolbarUtils.setBackgroundColor(this, toolbar, color)
}

/**
 * Shows the filled or the empty bookmark on [item], gray on dark action-bar text or the dark theme
 * like the other article menu icons.
 */
fun Activity.changeFavoriteState(item: MenuItem, isFavorite: Boolean) {
    val icon = ContextCompat.getDrawable(
        this,
        if (isFavorite) R.drawable.ic_bookmark_on else R.drawable.ic_bookmark_off
    )?.mutate() ?: return
    if (SettingsUtils.isActionBarTextDark() ||
        ThemeUtils.getCurrentTheme(resources.configuration) is DarkThemeSettings
    ) {
        icon.colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
    }
    item.icon = icon
}
