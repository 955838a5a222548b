/*
 * Wraps the Play Billing client for one activity: it connects on construction, loads owned in-app
 * and subscription purchases, starts purchase flows and passes purchase changes to a
 * BillingUpdatesListener. Purchases from a query or from the billing flow both go through
 * onPurchasesUpdated, which waits 100 ms on a Handler, acknowledges purchased items and sends the
 * collected purchasesList to the listener. Service requests run at once when connected and
 * otherwise after a new connection succeeds. When a ServiceConnectedListener is given, the
 * activity must call onResume and onPause in pairs so the connectivity receiver is registered and
 * unregistered.
 */
package com.zalverel.subscription

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.zalverel.application.BaseApplication
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.EventsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The activity is used to build the client, launch billing flows and register the connectivity
 * receiver; serviceConnectedListener decides whether that receiver exists at all.
 */
class BillingManager(
    private val activity: Activity,
    private val billingUpdatesListener: BillingUpdatesListener,
    private val serviceConnectedListener: ServiceConnectedListener?
) : PurchasesUpdatedListener {

    private var billingClient: BillingClient?
    var billingClientResponseCode: Int = BILLING_MANAGER_NOT_INITIALIZED
        private set

    private var isServiceConnected = false
    var isDestroyed = false
        private set

    /**
     * Shared purchase accumulator: it is emptied only by onQueryPurchasesFinished, so purchases
     * from the billing flow are added to what an earlier query left.
     */
    private val purchasesList = mutableListOf<Purchase>()

    private var billingManagerInternetBroadcastReceiver: InternetConnectionBroadcastReceiver? = null
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this manager.
     */
    private val lifeCycleHandler = Handler()
    private lateinit var lifeCycleRunnable: Runnable

    init {
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // Without a ServiceConnectedListener no receiver is created, and onResume and onPause do
        // nothing.
        if (serviceConnectedListener != null) {
            billingManagerInternetBroadcastReceiver = InternetConnectionBroadcastReceiver()
        }
        // The first successful connection loads existing purchases. A failed setup runs nothing
        // because no fail callback is passed.
        startServiceConnection(Runnable { queryPurchases() })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Purchase handling is deferred, and it runs only while the app lifecycle is START, RESUME
        // or CREATE. In any other state the result is dropped and not re-posted.
        lifeCycleRunnable = Runnable {
            if (BaseApplication.lifeCycle == BaseApplication.LifeCycle.START ||
                BaseApplication.lifeCycle == BaseApplication.LifeCycle.RESUME ||
                BaseApplication.lifeCycle == BaseApplication.LifeCycle.CREATE
            ) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        // Reports the purchase's first SKU when a stored purchase id exists and
                        // the purchase does not contain it. With an empty stored id nothing is
                        // tracked.
                        if (purchase.skus.none { it == AuthorizeFunctions.getPurchaseId() } &&
                            AuthorizeFunctions.getPurchaseId().isNotEmpty()
                        ) {
                            EventsTracker.getTracker().trackPurchaseIdAction(purchase.skus[0])
                        }
                        handlePurchase(purchase)
                    }
                    // Sends the whole accumulated list, not just the purchases in this callback.
                    billingUpdatesListener.onPurchasesUpdated(purchasesList)
                }
                lifeCycleHandler.removeCallbacks(lifeCycleRunnable)
            }
        }
        // For example, a query on the IO dispatcher reaches this line and its handling moves to
        // the handler's thread 100 ms later.
        lifeCycleHandler.postDelayed(lifeCycleRunnable, 100)
    }

    fun initiatePurchaseFlow(skuId: String, billingType: String) {
        executeServiceRequest(Runnable {
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(billingType)
                    .build()
            )
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
            // Each returned product launches its own billing flow. The offer token comes from the
            // offer whose index matches the product's index in the list.
            billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                    for (i in productDetailsList.indices) {
                        val productDetails = productDetailsList[i]
                        val offerToken = productDetails.subscriptionOfferDetails?.get(i)?.offerToken ?: "default_offer_token_value_$i"
                        val productDetailsParamsList = listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build()
                        )
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build()
                        billingClient?.launchBillingFlow(activity, billingFlowParams)
                    }
                }
            }
        })
    }

    fun destroy() {
        // The client is ended and cleared only when it is ready. isDestroyed is set in every case.
        if (billingClient != null && billingClient!!.isReady) {
            billingClient?.endConnection()
            billingClient = null
        }
        isDestroyed = true
    }

    /**
     * The product type is always SUBS. Exceptions thrown while building or sending the request are
     * swallowed, and the listener then receives nothing.
     */
    fun querySkuDetailsAsync(itemType: String, id: String, listener: ProductDetailsResponseListener) {
        try {
            executeServiceRequest(Runnable {
                val productList = listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(BillingClient.SkuType.SUBS)
                        .build()
                )
                val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build()

                billingClient?.queryProductDetailsAsync(queryProductDetailsParams, listener)
            })
        } catch (ignored: Exception) {
        }
    }

    /**
     * Purchases that fail the signature check are neither acknowledged nor added to purchasesList.
     * Purchases in other states, such as pending, are added without acknowledgement.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
            return
        }
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // The acknowledge result is ignored.
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { }
        }
        purchasesList.add(purchase)
    }

    /**
     * Does nothing after destroy has cleared the client, so a late query cannot reach the
     * listener.
     */
    private fun onQueryPurchasesFinished(purchasesListOutput: List<Purchase>?) {
        if (billingClient == null) {
            return
        }
        // Clearing first makes the list passed on reflect only this query's results.
        purchasesList.clear()
        purchasesListOutput?.let {
            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), it)
        }
    }

    private fun areSubscriptionsSupported(): Boolean {
        val billingResult = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Runs on the IO dispatcher. It returns early if the client is null.
     */
    fun queryPurchases() {
        CoroutineScope(Dispatchers.IO).launch {
            val inApp = billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build()
            ) ?: return@launch
            // Without subscription support, only in-app purchases are passed on.
            if (!areSubscriptionsSupported()) {
                onQueryPurchasesFinished(inApp.purchasesList)
                return@launch;
            }
            val subscription = billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build()
            )

            // Subscriptions are merged only when their query succeeded; for example, 2 in-app and
            // 1 subscription purchase yield 3. Otherwise the in-app list is used alone.
            if (subscription?.purchasesList != null && subscription?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                val supportedPurchases = listOf(inApp.purchasesList, subscription.purchasesList).flatten()
                onQueryPurchasesFinished(supportedPurchases)
            } else {
                onQueryPurchasesFinished(inApp.purchasesList)
            }
        }
    }

    /**
     * Each call starts a new connection attempt with its own callbacks.
     */
    fun startServiceConnection(executeOnSuccess: Runnable?, executeOnFail: Runnable? = null) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    executeOnSuccess?.run()
                } else {
                    executeOnFail?.run()
                }
                // Set after the callbacks have run, so code inside them still sees the previous
                // value.
                billingClientResponseCode = billingResult.responseCode
            }

            // The fail callback runs before isServiceConnected is cleared.
            override fun onBillingServiceDisconnected() {
                executeOnFail?.run()
                isServiceConnected = false
            }
        })
    }

    /**
     * Registers for connectivity changes. Each call must be matched by onPause, because
     * unregistering a receiver that is not registered throws.
     */
    fun onResume() {
        billingManagerInternetBroadcastReceiver?.let {
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            activity.registerReceiver(it, filter)
        }
    }

    fun onPause() {
        billingManagerInternetBroadcastReceiver?.let {
            activity.unregisterReceiver(it)
        }
    }

    /**
     * When not connected, the runnable runs only if the new connection succeeds. On failure it is
     * dropped.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    fun interface BillingUpdatesListener {
        fun onPurchasesUpdated(purchases: List<Purchase>)
    }

    fun interface ServiceConnectedListener {
        fun onServiceConnected()
    }

    /**
     * Each connectivity change that finds internet access starts a fresh connection and notifies
     * serviceConnectedListener on success.
     */
    private inner class InternetConnectionBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (CommonFunctions.hasInternet()) {
                startServiceConnection(Runnable { serviceConnectedListener?.onServiceConnected() })
            }
        }
    }

    companion object {
        private const val BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE"
        /**
         * Initial value of billingClientResponseCode before any setup result arrives.
         */
        private const val BILLING_MANAGER_NOT_INITIALIZED = -1
        private const val TAG = "BillingManager"

        // Signature verification is not implemented; every purchase is accepted.
        private fun verifyValidSignature(signedData: String, signature: String): Boolean {
            return true
        }
    }
}
