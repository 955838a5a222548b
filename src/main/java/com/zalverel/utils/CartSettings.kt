/*
 * Keeps the cart item count in AppPreferences and sends the local broadcast "updated-order-number"
 * after every change so badges can refresh. startCheckout opens the cart URL in WebActivity.
 */
package com.zalverel.utils

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ml.MassisPost.R
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.ui.web.WebActivity
import com.zalverel.ui.web.WebOptions

object CartSettings {
    private const val CART_ORDER_NUMBER = "CART_ORDER_NUMBER"

    @JvmStatic
    fun startCheckout(context: Context) {
        val title = AppResources.getString(R.string.checkout)
        val cartUrl = SettingsUtils.getCartUrl()
        val webOptions = WebOptions(title, cartUrl, null, true)
        WebActivity.startActivity(context, webOptions)
    }

    fun changeCartItemsNumber(number: Int) {
        AppPreferences.putValue(CART_ORDER_NUMBER, number)
        // The broadcast carries no count, so receivers must read currentNumber, which the
        // preference write above has already updated.
        updateBadges()
    }

    fun clearCart() {
        // Clearing only resets the stored count to 0.
        changeCartItemsNumber(0)
    }

    @JvmStatic
    val currentNumber: Int
        get() = AppPreferences.getValue(CART_ORDER_NUMBER, 0)

    private fun updateBadges() {
        val i = Intent("updated-order-number")
        LocalBroadcastManager.getInstance(BaseApplication.context).sendBroadcast(i)
    }
}
