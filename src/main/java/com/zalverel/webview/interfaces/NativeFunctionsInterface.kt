/*
 * Bridge object whose JavaScript-interface methods let web content in an MLWebView drive native
 * behaviour. Each method turns loosely typed strings from the page into an activity launch, a
 * local broadcast, a cart or tab update, or a callback on the optional listener. Calls come in on
 * a thread other than the UI thread, so work that touches the WebView is posted to it. Overloads
 * with the same name are told apart by how many arguments the script passes.
 */
package com.zalverel.webview.interfaces

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalverel.activity.BaseLoginActivity
import com.zalverel.activity.LoginActivity
import com.zalverel.activity.OAuthActivity
import com.zalverel.activity.OAuthSubscriptionActivity
import com.zalverel.activity.PayWallActivity
import com.zalverel.activity.RegistrationActivity
import com.zalverel.application.BaseApplication
import com.zalverel.config.LoginSettings
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.OpeningMethod
import com.zalverel.listener.NativeFunctionsListener
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.utils.CartSettings
import com.zalverel.utils.LinkUtil
import com.zalverel.webview.MLWebView

class NativeFunctionsInterface constructor(private val webView: MLWebView,
                                           private val context: Context,
                                           private val listener: NativeFunctionsListener?
) {

    /**
     * Maps the action strings sent by the page to the cases handled below; any string that is not
     * known becomes ANOTHER.
     */
    private enum class ActionType(private val value: String) {

        SUBSCRIPTION("subscription_screen"),
        PURCHASE("in_app_purchase"),
        LOGIN("login"),
        REGISTRATION("registation"),
        ANOTHER("another");

        companion object {

            /**
             * Matching ignores case. A null value never equals a stored string, so null maps to
             * ANOTHER.
             */
            fun fromString(value : String?) : ActionType {

                for(type in values()) {
                    if(type.value.equals(value, ignoreCase = true)) {
                        return type
                    }
                }
                return ANOTHER
            }
        }

        /**
         * Returns the string used by the page rather than the enum constant's name.
         */
        override fun toString(): String {
            return value
        }
    }

    companion object {
        const val INTERFACE_NAME = "nativeFunctions"
    }

    @JavascriptInterface
    fun handlePost(id: String?) {
        // Any id containing "null", such as one a script turned into the string "null", is
        // dropped. A non-numeric id like "12a" makes toIntOrNull return null, and return@post
        // silently skips the launch.
        if (id != null && !id.contains("null")) {
            webView.post {
                ArticleActivity.startActivity(context, ArticleOptions(id.toIntOrNull() ?: return@post, ""))
            }
        }
    }

    @JavascriptInterface
    fun handlePost(id: String?, categories: String?) {
        if (id != null && !id.contains("null")) {
            webView.post {
                ArticleActivity.startActivity(context, ArticleOptions(id.toIntOrNull() ?: return@post, categories ?: ""))
            }
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun setMLCommenter(headers: String?) {
        // Headers are stored even when null or empty, but listeners are only told when there is
        // real content.
        AuthorizeFunctions.setCommentsHeaders(headers)

        if (headers.isNullOrEmpty().not()) {
            val intent = Intent("updated-comments-state")
            LocalBroadcastManager.getInstance(BaseApplication.context).sendBroadcast(intent)
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun handleLink(link: String?, title: String?, type: String?) {
        // The clear-cart check runs first and does not stop the link from then being opened by its
        // type below.
        if (LinkUtil.isClearCart(link)) {
            CartSettings.clearCart()

            val intent = Intent("should-close-activity")
            LocalBroadcastManager.getInstance(BaseApplication.context).sendBroadcast(intent)
        }

        // An unknown or null type does nothing.
        when (OpeningMethod.fromString(type)) {
            OpeningMethod.NATIVE -> LinkUtil.openInNativeBrowser(context, link, title)
            OpeningMethod.INTERNAL -> LinkUtil.openInCustomTab(context, link)
            OpeningMethod.EXTERNAL -> LinkUtil.openInBrowser(context, link)
            else -> Unit
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun handleButton(action: String?, purchaseId: String?, url: String?) {
        when (ActionType.fromString(action)) {

            ActionType.SUBSCRIPTION -> {
                EventsTracker.getTracker().trackSubscribeClickAction(action)
                val handleIntent = Intent(context, PayWallActivity::class.java)
                handleIntent.putExtra(PayWallActivity.URL_EXTRA, url)
                context.startActivity(handleIntent)
            }

            ActionType.REGISTRATION -> {
                val registrationIntent = Intent(context, RegistrationActivity::class.java)
                context.startActivity(registrationIntent)
            }

            ActionType.PURCHASE -> {
                EventsTracker.getTracker().trackSubscribeClickAction(action)
                if (purchaseId.isNullOrEmpty().not()) {
                    // The purchase click is tracked even when purchaseId is empty, but the
                    // listener is only called with a non-empty id. Here the registration flag is
                    // always false.
                    listener?.onHandleSubscriptionButton(purchaseId, false)
                }
            }

            ActionType.LOGIN -> {
                // The screen is picked from the configured login type, and any type other than the
                // two OAuth ones falls back to LoginActivity.
                val loginIntent = when(LoginSettings.instance().type){
                    LoginType.OAUTH -> Intent(context, OAuthActivity::class.java)
                    LoginType.OAUTH_SUBSCRIPTION -> Intent(context, OAuthSubscriptionActivity::class.java)
                    else -> Intent(context, LoginActivity::class.java)
                }
                loginIntent.putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true)
                context.startActivity(loginIntent)
            }

            else ->  {
                // Actions with no case of their own are passed to the listener as their raw
                // string.
                if (action.isNullOrEmpty().not()) {
                    listener?.onHandleButton(action)
                }
            }
        }
    }

    /**
     * This four-argument form only handles purchases. String.toBoolean makes "true", in any letter
     * case, give true and every other non-empty value give false. An empty registration means no
     * callback at all.
     */
    @JavascriptInterface
    @Suppress("UNUSED")
    fun handleButton(action: String?, purchaseId: String?, url: String?, registration : String?) {

        when (ActionType.fromString(action)) {

            ActionType.PURCHASE -> {
                EventsTracker.getTracker().trackSubscribeClickAction(action)

                if (purchaseId.isNullOrEmpty().not()) {

                    if(registration.isNullOrEmpty().not()) {
                        listener?.onHandleSubscriptionButton(purchaseId, registration.toBoolean())
                    }
                }
            }

            else -> Unit
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun handleAction(action: String?, value: String?) {
        when (ActionType.fromString(action)) {

            ActionType.LOGIN -> {
                if (action.isNullOrEmpty().not()) {
                    listener?.onHandleAction(action, value)
                }
            }

            else ->  {
                Log.d("NativeFunctionsInterface", "There is no action handler")
            }
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun handleAction(action: String?, cookie: Array<String>?, token : String?) {

        when (ActionType.fromString(action)) {

            ActionType.LOGIN -> {
                // The cookie array and token go to the listener unchecked, so either may be null.
                listener?.onHandleAction(action, cookie, token)
            }

            else ->  {
                Log.d("NativeFunctionsInterface", "There is no action handler")
            }
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun reloadWebview() {
        // Runs on the UI thread because it calls WebView methods. With no connection nothing
        // happens. clearCache(true) also removes disk files, so the same URL is fetched again.
        webView.post {
            if (CommonFunctions.hasInternet()) {
                webView.clearCache(true)
                val activeUrl = webView.url
                if (activeUrl != null) {
                    webView.loadUrl(activeUrl)
                }
            }
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun reloadTabs(tabs: Array<String>?) {
        if (tabs != null) {
            // Each entry must parse as an integer. For example, ["1","x"] throws
            // NumberFormatException, while a null array refreshes the loaded pages instead.
            CommonFunctions.updateBottomTabs(tabs.map { it.toInt() }.toIntArray())
        } else {
            CommonFunctions.updatingLoadedPages()
        }
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun syncCart(number: Int) {
        // The count from the page is passed on unchanged; the cart settings decide how it is used.
        CartSettings.changeCartItemsNumber(number)
    }

    @JavascriptInterface
    @Suppress("UNUSED")
    fun startCheckout() {
        CartSettings.startCheckout(context)
    }

}
