// Stand-in for the Google Play Billing client library (com.android.billingclient:billing), which
// needs the Play Store service; see BillingClient.java.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
