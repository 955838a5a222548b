/*
 * Sets up the inherited OAuth login screen for the subscription path. It shows only the OAuth
 * login block and wires the login button to PianoClient sign-in. It styles a subscribe button from
 * the login and subscription settings. It registers the inherited updatingOAuthState receiver for
 * "updated-oauth-state" local broadcasts. super.onCreate must run first, because neither the
 * content view searched here nor loginButton is set up in this class.
 */
package com.zalverel.activity

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ml.MassisPost.R
import com.zalverel.application.BaseApplication
import com.zalverel.config.LoginSettings
import com.zalverel.config.SubscriptionSettings
import com.zalverel.tools.PianoClient
import com.zalverel.utils.Utils

class OAuthSubscriptionActivity : BaseOAuthActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.login_oauth).visibility = View.VISIBLE
        findViewById<View>(R.id.registration).visibility = View.GONE
        findViewById<View>(R.id.forgotten_password_text).visibility = View.GONE
        loginButton.setOnClickListener { PianoClient.instance().signIn(false) }
        setupSubscribeButton()
        LocalBroadcastManager.getInstance(this).registerReceiver(updatingOAuthState, IntentFilter("updated-oauth-state"))
    }

    private fun setupSubscribeButton() {
        val btnRadius = Utils.pxFromDp(this, 8f)
        val subscribeButton = findViewById<Button>(R.id.btn_subscribe)
        subscribeButton.setOnClickListener { view: View -> showRegistration(view) }
        subscribeButton.text = SubscriptionSettings.instance().buttonTitle
        val backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // GradientDrawable takes eight radii, an x and y pair for each corner, so repeating
            // btnRadius gives four equally rounded corners.
            cornerRadii = floatArrayOf(btnRadius, btnRadius, btnRadius, btnRadius, btnRadius, btnRadius, btnRadius, btnRadius)
            // White is the fallback given to safeParseColor for each settings color. The stroke
            // and the button text both use linksColor, so the border and the label always match.
            setColor(Utils.safeParseColor(LoginSettings.instance().backgroundColor, Color.WHITE))
            setStroke(Utils.dpToPx(BaseApplication.context, 2f), Utils.safeParseColor(LoginSettings.instance().linksColor, Color.WHITE))
        }
        subscribeButton.background = Utils.getBackgroundDrawable(Utils.safeParseColor(LoginSettings.instance().backgroundColor, Color.WHITE), backgroundDrawable)
        subscribeButton.setTextColor(Utils.safeParseColor(LoginSettings.instance().linksColor, Color.WHITE))
    }

}
