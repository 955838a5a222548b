/*
 * Styles the screen with LoginSettings colours and logo and takes the button label from
 * SubscriptionSettings. A tap on the button hands the configured product id to BillingManager as a
 * SUBS purchase. BillingManager reports back through onPurchasesUpdated. A non-empty report stores
 * the order ids, flags the user as subscribed, reloads loaded pages and finishes with RESULT_OK.
 * onDestroy hands the manager its destroy call.
 */
package com.zalverel.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.ml.MassisPost.R;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

import java.util.List;

/**
 * Native subscription screen: buys the configured Play subscription. Only a purchase reported by
 * the billing client marks the user subscribed and returns RESULT_OK; closing returns
 * RESULT_CANCELED.
 */
public class SubscriptionActivity extends BaseFragmentActivity implements BillingManager.BillingUpdatesListener {

    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_activity);

        LoginSettings loginSettings = LoginSettings.instance();
        // Falls back to white when the configured colour cannot be parsed; the same fallback
        // colour is later passed to the button background.
        int backgroundColor = Utils.safeParseColor(loginSettings.backgroundColor, Color.WHITE);
        findViewById(R.id.subscription_activity_background).setBackgroundColor(backgroundColor);
        ToolbarUtils.changeStatusBarColor(this, loginSettings.backgroundColor);
        Glide.with(this).load(loginSettings.logoImage).into((ImageView) findViewById(R.id.subscription_activity_logo));
        findViewById(R.id.subscription_activity_close).setOnClickListener(v -> finish());

        Button subscribeButton = (Button) findViewById(R.id.subscription_activity_subscribe);
        subscribeButton.setText(SubscriptionSettings.instance().buttonTitle);
        subscribeButton.setTextColor(Utils.safeParseColor(loginSettings.submitButtonTextColor, Color.WHITE));
        // The button's 8dp corner radius is converted to pixels for the GradientDrawable.
        float radius = Utils.pxFromDp(this, 8f);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        shape.setColor(Utils.safeParseColor(loginSettings.submitButtonBackgroundColor, Color.BLACK));
        subscribeButton.setBackground(Utils.getBackgroundDrawable(backgroundColor, shape));
        subscribeButton.setOnClickListener(v -> {
            // The id is read at tap time, so a null or empty id makes the tap do nothing.
            String productId = SubscriptionSettings.instance().inAppPurchaseId;
            if (productId != null && !productId.isEmpty()) {
                // billingManager is assigned at the end of onCreate, which returns before any
                // click can be delivered, so it is set by the time this runs.
                billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.SUBS);
            }
        });

        // The activity is both the context and the listener that receives onPurchasesUpdated.
        billingManager = new BillingManager(this, this, null);
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {
        // The order ids are handed over for every update, an empty list included, before the early
        // return below.
        new MySharedPreferences(getApplicationContext()).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
        if (purchases.isEmpty()) {
            return;
        }
        AuthorizeFunctions.setSubscriptionStatus(true);
        // The purchase id is the first product of the first purchase; this call expects that
        // purchase to list at least one product.
        AuthorizeFunctions.setPurchaseId(purchases.get(0).getSkus().get(0));
        CommonFunctions.updatingLoadedPages();
        Toast.makeText(getApplicationContext(), R.string.successfully_subscribed_msg, Toast.LENGTH_LONG).show();
        // The result is set before finish so the caller receives RESULT_OK; every other way out,
        // such as the close button, leaves it at RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy() is called after super.onDestroy() on every exit from this screen.
        billingManager.destroy();
    }
}
