/*
 * Shows a dialog without a title that offers three dark-mode choices. It checks the choice saved
 * under "dark_mode_settings", using the default option when nothing is saved. It colors itself
 * from the theme passed to onActivityCreated. A tap hands the tapped view's id to changeMode and
 * closes the dialog. The dialog never writes the preference itself.
 */
package com.zalverel.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.DialogDarkModeBinding
import com.zalverel.application.AppPreferences
import com.zalverel.config.base.IThemeSettings
import com.zalverel.ui.global.views.BaseDialog
import com.zalverel.utils.Utils

class DarkModeDialogFragment(
    context: Context,
    private val changeMode: (Int) -> Unit
) : BaseDialog(context), View.OnClickListener {

    /**
     * Set in onCreate. onActivityCreated and onClick use it, so calling either before onCreate
     * throws an uninitialized-lateinit error.
     */
    private lateinit var binding: DialogDarkModeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogDarkModeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.darkModeDefault.setOnClickListener(this)
        binding.darkModeEnabled.setOnClickListener(this)
        binding.darkModeDisabled.setOnClickListener(this)

        // The saved value is a view id. If it matches none of the three buttons, no option is
        // checked.
        when (AppPreferences.getValue("dark_mode_settings", R.id.dark_mode_default)) {
            R.id.dark_mode_default -> binding.darkModeDefault.isChecked = true
            R.id.dark_mode_disabled -> binding.darkModeDisabled.isChecked = true
            R.id.dark_mode_enabled -> binding.darkModeEnabled.isChecked = true
        }
    }

    override fun onActivityCreated(theme: IThemeSettings) {
        // Color.WHITE for the background and Color.BLACK for the text go in as the second
        // argument, the fallback for each parsed theme color.
        binding.dialogDarkMode.setBackgroundColor(Utils.safeParseColor(theme.headerColor, Color.WHITE))
        val headerTextColor = Utils.safeParseColor(theme.headerTextColor, Color.BLACK)
        binding.dialogTitle.setTextColor(headerTextColor)
        binding.darkModeDefault.setTextColor(headerTextColor)
        binding.darkModeEnabled.setTextColor(headerTextColor)
        binding.darkModeDisabled.setTextColor(headerTextColor)
        val buttonTintList =
            Utils.selectorForColor(theme.activeSwitchColor, theme.inactiveSwitchColor)
        binding.darkModeDefault.buttonTintList = buttonTintList
        binding.darkModeEnabled.buttonTintList = buttonTintList
        binding.darkModeDisabled.buttonTintList = buttonTintList
    }

    override fun onClick(v: View) {
        // Only the three buttons use this listener, so v.id is always one of their ids.
        changeMode.invoke(v.id)
        dismiss()
    }
}
