package com.android.billingclient.api;

/** Test helper: makes the billing stand-in's next purchase flows paid, and clears what it owns. */
public final class TestStore {
    private TestStore() {
    }

    public static void paysOnLaunch(boolean pays) {
        BillingClient.paysOnLaunch = pays;
    }

    public static void clear() {
        BillingClient.paysOnLaunch = false;
        BillingClient.ownedSubscriptions.clear();
        BillingClient.ownedInApp.clear();
    }
}
