package com.zalverel.ui.global.views

import android.app.Dialog
import android.content.Context
import com.zalverel.config.base.IThemeSettings
import com.zalverel.utils.ThemeUtils

/**
 * Dialog that gets the current theme in [onActivityCreated] each time it starts, after onCreate.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun onActivityCreated(theme: IThemeSettings)

    override fun onStart() {
        super.onStart()
        onActivityCreated(ThemeUtils.getCurrentTheme(context.resources.configuration))
    }
}
