/*
 * Shared base for login screens that finish an OAuth flow. A broadcast receiver reacts to state
 * updates: on success it closes with a positive result, and on failure it shows one of two error
 * dialogs. Subclasses register the receiver, as OAuthActivity does, and it is unregistered here in
 * onDestroy.
 */
package com.zalverel.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalverel.application.AppResources
import com.zalverel.config.AppSettings
import com.zalverel.tools.AuthorizeFunctions

open class BaseOAuthActivity : BaseLoginActivity() {

    protected val updatingOAuthState: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without the "granted" extra are ignored, so nothing closes and no dialog
            // appears.
            if (intent.hasExtra("granted")) {
                if (intent.getBooleanExtra("granted", false)) {
                    closeWithPositiveResult(true)
                } else {
                    // The failure dialog depends only on whether the plan array resource has
                    // entries: a non-empty array gives the plan error, and an empty one gives the
                    // generic OAuth error.
                    val plansWithAccess =
                        context.resources.getStringArray(com.ml.MassisPost.R.array.piano_plans_with_access)
                    if (plansWithAccess.isNotEmpty()) {
                        showPianoErrorMessage()
                    } else {
                        showOauthErrorMessage()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOAuthState)
    }

    protected fun showOauthErrorMessage() {
        val title = AppResources.getString(com.ml.MassisPost.R.string.oauth_login_failed_title)
        // The generic error text is formatted with the contact email from app settings.
        val text =
            AppResources.getString(com.ml.MassisPost.R.string.oauth_login_failed_msg, AppSettings.instance().contactEmail)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(text)
        builder.setPositiveButton(com.ml.MassisPost.R.string.btn_ok, null)
        builder.create().show()
    }

    protected fun showPianoErrorMessage() {
        val title = AppResources.getString(com.ml.MassisPost.R.string.oauth_login_failed_title)
        val text = resources.getString(com.ml.MassisPost.R.string.piano_invalid_plan_error)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(text)
        // Confirming the plan error runs the full logout process, while the generic error's OK
        // button only dismisses the dialog.
        builder.setPositiveButton(com.ml.MassisPost.R.string.btn_ok) { _, _ ->
            AuthorizeFunctions.authorizationLogoutCompleteProcess()
        }
        builder.create().show()
    }
}
