// Stand-in for the Google Play Billing client library (com.android.billingclient:billing). The
// Play Store billing service can't be had here, so this client is the store: it connects, lists the
// products asked for, and answers unpaid (no purchases; a purchase flow ends USER_CANCELED).
// Only tests, from this package, may make it paid: fill ownedSubscriptions / ownedInApp, or set
// paysOnLaunch so the next purchase flows are paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {
    /** Purchases the store holds for this user, by product type. Test hook: main code never writes these. */
    static final List<Purchase> ownedSubscriptions = new CopyOnWriteArrayList<>(), ownedInApp = new CopyOnWriteArrayList<>();
    /** When true, a launched purchase flow is paid and its purchase becomes owned. Test hook. */
    static volatile boolean paysOnLaunch;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** Every product asked for is on sale, with the type asked for. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!connected) {
            main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), List.of()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) details.add(new ProductDetails(p.productId, p.productType));
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** Opens the (absent) purchase screen; the outcome arrives at the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.productDetailsParamsList.isEmpty()) return result(BillingResponseCode.DEVELOPER_ERROR);
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        List<Purchase> owned = purchasesOf(product.productType);
        for (Purchase p : owned) {
            if (p.getSkus().contains(product.getProductId())) {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
                return result(BillingResponseCode.OK);
            }
        }
        if (!paysOnLaunch) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        try {
            String token = UUID.randomUUID().toString();
            Purchase purchase = new Purchase(new org.json.JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 8)).put("packageName", context.getPackageName())
                    .put("productId", product.getProductId()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", token).put("acknowledged", false).toString(), "");
            owned.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase)));
        } catch (org.json.JSONException e) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean owned = false;
        for (Purchase p : ownedSubscriptions) owned |= p.getPurchaseToken().equals(params.purchaseToken);
        for (Purchase p : ownedInApp) owned |= p.getPurchaseToken().equals(params.purchaseToken);
        int code = !connected ? BillingResponseCode.SERVICE_DISCONNECTED : owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }

    /** The owned purchases of a product type (read by the queryPurchasesAsync extension). */
    List<Purchase> purchasesOf(String productType) {
        return SkuType.SUBS.equals(productType) ? ownedSubscriptions : SkuType.INAPP.equals(productType) ? ownedInApp : new ArrayList<>();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1,
                DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp", SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }
}
