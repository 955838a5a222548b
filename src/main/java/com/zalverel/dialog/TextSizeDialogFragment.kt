/*
 * Shows a dialog without a title that offers three text sizes. It uses the dark layout when the
 * theme is DarkThemeSettings and puts a border on the size saved under "article_text_size". A tap
 * reports the view id, saves it, sends the local "updated-font-size" broadcast and closes the
 * dialog.
 */
package com.zalverel.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ml.MassisPost.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.base.IThemeSettings

class TextSizeDialogFragment(
    context: Context,
    private val theme: IThemeSettings,
    private val changeSize: (Int) -> Unit
) : Dialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only a DarkThemeSettings instance gets the dark layout. Any other theme gets the light
        // one.
        if (theme is DarkThemeSettings) setContentView(R.layout.dialog_text_size_dark)
        else setContentView(R.layout.dialog_text_size)
        // Both layouts must contain these three ids, or setOnClickListener below throws on a null
        // view.
        val normal = findViewById<RelativeLayout>(R.id.normal_size)
        val medium = findViewById<RelativeLayout>(R.id.medium_size)
        val large = findViewById<RelativeLayout>(R.id.large_size)
        normal.setOnClickListener(this)
        medium.setOnClickListener(this)
        large.setOnClickListener(this)

        // Highlight the currently selected size
        val border = if (theme is DarkThemeSettings) {
            AppResources.getDrawable(R.drawable.text_size_button_border_dark)
        } else {
            AppResources.getDrawable(R.drawable.text_size_button_border)
        }
        // The stored value is a view id, with normal_size as the default. An unknown id leaves
        // every size without a border.
        when (AppPreferences.getValue("article_text_size", R.id.normal_size)) {
            R.id.normal_size -> normal.background = border
            R.id.medium_size -> medium.background = border
            R.id.large_size -> large.background = border
        }
    }

    override fun onClick(v: View) {
        changeSize.invoke(v.id)
        // Saving the view id itself lets the when in onCreate match it the next time the dialog
        // opens.
        AppPreferences.putValue("article_text_size", v.id)
        // Sent after the save, so receivers that read the preference see the new size.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("updated-font-size"))
        dismiss()
    }
}
