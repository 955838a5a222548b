/*
 * Controls a screen's error panel: setView binds layout_error and wires the retry button, type and
 * reason pick the message, and show and hide toggle the panel. Before setView, updateTheme, show
 * and hide leave the view alone, but type, action and reason are kept for the next show.
 */
package com.zalverel.tools

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout

import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.LayoutErrorBinding
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.utils.Utils

/**
 * The error panel of a screen (layout_error): a message and a retry button that hides the panel
 * and runs the screen's action. Favourites and search say "nothing found"; favourites offer no retry.
 */
class LoadingErrorHandler {

    private var binding: LayoutErrorBinding? = null
    private var type: NavigationType? = null
    /**
     * Read when the button is clicked, so an action set after setView still runs.
     */
    private var action: (() -> Unit)? = null

    /** Shown instead of the default message while set; cleared by [hide]. */
    var reason: String = ""

    val isVisible: Boolean
        get() = binding?.root?.visibility == View.VISIBLE

    fun setView(view: RelativeLayout, theme: IThemeSettings) {
        binding = LayoutErrorBinding.bind(view).apply {
            btnRetryConnection.setOnClickListener {
                // Hiding first also clears reason, so a later failure shows the default message
                // unless a new reason is set.
                hide()
                action?.invoke()
            }
        }
        // Applies colours at once, because updateTheme needs the binding created just above.
        updateTheme(theme)
    }

    fun setType(type: NavigationType) {
        this.type = type
    }

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    fun updateTheme(theme: IThemeSettings) {
        val binding = binding ?: return
        // Message text and icon tint share this one colour.
        val textColor = Utils.safeParseColor(theme.categoryTitleColor, Color.GRAY)
        binding.root.setBackgroundColor(Utils.safeParseColor(theme.backgroundColor, Color.WHITE))
        binding.errorMessage.setTextColor(textColor)
        binding.icOutlineError.imageTintList = ColorStateList.valueOf(textColor)
    }

    fun show() {
        val binding = binding ?: return
        val favorites = type == NavigationType.FAVORITES
        // A non-empty reason takes precedence over both defaults. Example: type SEARCH with an
        // empty reason shows no_results; any other type except FAVORITES shows error_loading.
        binding.errorMessage.text = when {
            reason.isNotEmpty() -> reason
            favorites || type == NavigationType.SEARCH -> binding.root.context.getString(R.string.no_results)
            else -> binding.root.context.getString(R.string.error_loading)
        }
        // Retry is hidden only for favourites; search keeps the button.
        binding.btnRetryConnection.visibility = if (favorites) View.GONE else View.VISIBLE
        binding.root.visibility = View.VISIBLE
    }

    fun hide() {
        // Clearing here means each custom reason lasts until the panel is next hidden.
        reason = ""
        binding?.root?.visibility = View.GONE
    }
}
