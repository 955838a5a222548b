// Stand-in for the Google Play Billing client library (com.android.billingclient:billing), which
// needs the Play Store service; see BillingClient.java.
package com.android.billingclient.api;

import java.util.List;

/** A product of the store; a subscription has one base-plan offer. */
public final class ProductDetails {
    private final String productId;
    final String productType;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        offers = BillingClient.SkuType.SUBS.equals(productType) ? List.of(new SubscriptionOfferDetails(productId + ":base")) : null;
    }

    public String getProductId() {
        return productId;
    }

    /** Null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
