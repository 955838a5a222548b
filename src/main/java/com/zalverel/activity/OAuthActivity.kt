/*
 * Shows the login layout as a plain colored background with the form hidden. It then starts
 * sign-in through the client right away and waits for the OAuth state broadcast, which the base
 * class handles.
 */
package com.zalverel.activity

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalverel.android.MassisPost.databinding.ActivityLoginBinding
import com.zalverel.config.LoginSettings
import com.zalverel.tools.PianoClient

class OAuthActivity : BaseOAuthActivity() {
    private lateinit var binding: ActivityLoginBinding

    /**
     * Back closes the whole task instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val backgroundDrawable = ColorDrawable(Color.parseColor(LoginSettings.instance().backgroundColor))
        binding.loginBackground.background = backgroundDrawable
        binding.loginForm.visibility = View.GONE
        // The receiver is registered before sign-in starts, so an update sent in response is
        // received. The base class unregisters it in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updatingOAuthState, IntentFilter("updated-oauth-state"))

        PianoClient.instance().signIn(true)
    }
}
