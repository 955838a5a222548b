/*
 * Attaches each screen to shared singletons: on resume it hands itself to the shake listener and
 * download manager and starts shake detection, which stops again on pause. On creation, if the
 * config is loaded, it applies portrait lock, right-to-left layout and a status bar color.
 */
package com.zalverel.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.zalverel.config.Config
import com.zalverel.listener.ShakeSensorListener
import com.zalverel.tools.ZalverelDownloadManager
import com.zalverel.utils.ToolbarUtils
import com.zalverel.utils.Utils

abstract class BaseFragmentActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()

        ShakeSensorListener.setActivity(this)
        ShakeSensorListener.startShakeListener()
        ZalverelDownloadManager.getDownloadManager().setCurrentActivity(this)
    }

    override fun onPause() {
        super.onPause()
        ShakeSensorListener.stopShakeListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If the config is not loaded yet, none of the orientation, direction or status bar setup
        // runs.
        if (Config.isLoaded()) {
            if (Config.instance().lockOrientation) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            if (Config.instance().rtlEnabled) {
                ViewCompat.setLayoutDirection(
                    window.decorView,
                    View.LAYOUT_DIRECTION_RTL
                )
            }

            ShakeSensorListener.setActivity(this)

            val actionBarColor = ToolbarUtils.getBackgroundColor()

            // The status bar color takes effect only once system bar backgrounds are drawn and the
            // translucent status flag is cleared. The color is a darkened shade of the toolbar
            // background.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Utils.getDarkenColor(actionBarColor)
        }
    }
}
