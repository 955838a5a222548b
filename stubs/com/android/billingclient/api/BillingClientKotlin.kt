// Stand-in for the Play Billing client's Kotlin extensions (com.android.billingclient:billing-ktx);
// see BillingClient.java.
package com.android.billingclient.api

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

/** The purchases the store holds for the params' product type. */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult {
    val code = if (isReady) BillingClient.BillingResponseCode.OK else BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
    val owned = if (isReady) purchasesOf(params.productType).toList() else emptyList()
    return PurchasesResult(BillingResult.newBuilder().setResponseCode(code).build(), owned)
}
