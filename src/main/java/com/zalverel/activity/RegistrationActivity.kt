/*
 * Shows the registration web page in a fragment and reacts to native callbacks from it. A
 * close_screen button closes the activity. A login action stores the returned cookies for the root
 * URL, then marks the user registered, sets the authorization header, refreshes the loaded pages
 * and closes.
 */
package com.zalverel.activity

import android.os.Bundle
import android.webkit.CookieManager

import androidx.appcompat.app.AppCompatActivity

import com.ml.MassisPost.R
import com.zalverel.application.AppResources
import com.zalverel.config.type.NavigationType
import com.zalverel.fragment.EndpointFragmentFactory
import com.zalverel.listener.NativeFunctionsListenerAdapter
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.ui.endpoint.WebEndpointFragment
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ToolbarUtils

class RegistrationActivity : AppCompatActivity(), NativeFunctionsListenerAdapter {

    /**
     * Collects one result per finished setCookie callback. Completion is detected only by the
     * list's size reaching the cookie count, whether each result was true or false.
     */
    private val cookiesSuccess = ArrayList<Boolean>()

    override fun onHandleAction(action: String?, extra: String?) {
        super<NativeFunctionsListenerAdapter>.onHandleAction(action, extra)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registation)
        initWebView()
        ToolbarUtils.changeStatusBarColor(this)
    }

    private fun initWebView() {
        val webFragment = EndpointFragmentFactory.getFragment(NavigationType.LINK, SettingsUtils.getRegistrationUrl(), this) as WebEndpointFragment
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, webFragment)
            // commitNow attaches the web fragment synchronously, before onCreate goes on to the
            // status bar setup.
            commitNow()
        }
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
    }

    override fun onHandleButton(action: String) {
        if ("close_screen" == action) {
            onBackPressed()
            // Replaces the slide animation set in onBackPressed with no animation.
            overridePendingTransition(0, 0)
        }
    }

    override fun onHandleSubscriptionButton(subscriptionId: String, registration: Boolean) {
        overridePendingTransition(0, 0)
    }

    override fun onHandleAction(action: String?, cookies: Array<String>?, token: String?) {
        if (action == "login") {
            val rootUrl = AppResources.getString(R.string.root_url)
            // A null or empty cookie array starts no callback, so nothing else in this branch runs
            // and the screen stays open. With three cookies, the third callback to report brings
            // the size to 3 and triggers the state update and the close.
            cookies?.forEach { cookie ->
                CookieManager.getInstance().setCookie(rootUrl, cookie) {
                    cookiesSuccess.add(it)
                    if (cookiesSuccess.size == cookies.size) {
                        AuthorizeFunctions.setRegistrationState(true)
                        AuthorizeFunctions.setAuthorizationHeader(token)
                        CommonFunctions.updatingLoadedPages()
                        onBackPressed()
                        overridePendingTransition(0, 0)
                    }
                }
            }
        }
    }
}
