/*
 * Shows a subscription paywall as a web page and reacts to the page's buttons. The page URL comes
 * from the launching intent and loads in a fragment. Billing results arrive in onPurchasesUpdated,
 * which stores subscription state and, on success, returns RESULT_OK to the caller and closes. An
 * "updated-auth-state" local broadcast also closes the screen; its receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ml.MassisPost.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.ui.endpoint.WebEndpointFragment;
import com.zalverel.utils.ToolbarUtils;

import java.util.List;

public class PayWallActivity extends AppCompatActivity implements NativeFunctionsListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    /**
     * Intent extra key holding the paywall page URL; initialWebView reads it and
     * SplashScreenActivity sets it.
     */
    public static String URL_EXTRA = "URL";
    private BillingManager billingManager;
    private Context context;
    /**
     * Set from the subscription button's flag and read only after a successful purchase, to decide
     * whether RegistrationActivity opens next.
     */
    private boolean isRegistrationEnabled = false;
    /**
     * Set when the restore button is pressed and cleared after an empty result, so the failure
     * toast only appears for a restore the user asked for.
     */
    private boolean isRestoreClicked = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall);
        // Kept so onDestroy unregisters the receiver through the same context it was registered
        // with; it is also used for the toasts.
        context = this.getApplicationContext();
        // Created before the page loads so purchase results from the billing client reach this
        // activity's callbacks.
        billingManager = new BillingManager(this, this, null);
        initialWebView();
        ToolbarUtils.changeStatusBarColor(this);
        // Must stay paired with the unregister call in onDestroy, or the receiver would outlive
        // the activity.
        LocalBroadcastManager.getInstance(context).registerReceiver(updatingPageReceiver,
                new IntentFilter("updated-auth-state"));
    }

    private void initialWebView(){
        String url = getIntent().getStringExtra(URL_EXTRA);
        // The cast assumes the factory returns a WebEndpointFragment for a LINK; any other
        // fragment type throws ClassCastException here.
        WebEndpointFragment webEndpointFragment = (WebEndpointFragment) EndpointFragmentFactory.getFragment(NavigationType.LINK, url, this);

        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, webEndpointFragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        // In SUBSCRIPTION login mode, back closes every activity in the task and ends the process.
        // Otherwise it sets a CANCELED result for the caller and slides out.
        if(LoginSettings.instance().type == LoginType.SUBSCRIPTION){
            finishAffinity();
            System.exit(0);
        }else {
            closeWithResult(false);
            finish();
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
        }
    }

    // Closes the paywall once the auth state has been updated
    private final BroadcastReceiver updatingPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updatingPageReceiver);
    }


    @Override
    public void onHandleAction(String command, String link) { }

    @Override
    public void onHandleButton(String button) {
        switch (button){
            case "close_screen":
                // The page's close button behaves exactly like the back button.
                onBackPressed();
                break;
            case "restore_purchase":
                isRestoreClicked = true;
                EventsTracker.getTracker().trackSubscribeClickAction("restore_purchase");
                // A fresh BillingManager with this activity as listener sends its results to
                // onPurchasesUpdated, where isRestoreClicked marks them as a restore.
                new BillingManager(this, this, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandleAction(String url, String[] params, String command_id) { }

    @Override
    public void onHandleSubscriptionButton(String id, boolean b) {
        // Remembered here because the purchase result arrives later, through onPurchasesUpdated.
        isRegistrationEnabled = b;
        billingManager.initiatePurchaseFlow(id, BillingClient.SkuType.SUBS);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {

        // Order ids are stored on every update, including an empty purchase list.
        MySharedPreferences preferencesObj = new MySharedPreferences(BaseApplication.getContext());
        preferencesObj.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

        // Any purchase counts as subscribed. The first SKU of the first purchase becomes the
        // purchase id; for example, one purchase with SKUs ["monthly"] stores "monthly".
        if (purchases.size() > 0){
            CommonFunctions.updatingLoadedPages();
            AuthorizeFunctions.setSubscriptionStatus(true);
            AuthorizeFunctions.setPurchaseId(purchases.get(0).getSkus().get(0));
            Toast.makeText(context, R.string.successfully_subscribed_msg, Toast.LENGTH_LONG).show();
            // The result is set before finish so the caller receives it; SplashScreenActivity's
            // request 503 then loads the homepage.
            closeWithResult(true);
            finish();
           if (isRegistrationEnabled){
               Intent intent = new Intent(this.context, RegistrationActivity.class);
               this.startActivity(intent);
           }
        } else {
            // An empty list marks the user unsubscribed; a toast is shown only when this result
            // answers a restore.
            AuthorizeFunctions.setSubscriptionStatus(false);
            if (isRestoreClicked) {
                isRestoreClicked = false;
                Toast.makeText(context, R.string.subscription_restore_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onServiceConnected() {
        // Once billing is connected, existing purchases are queried and their result comes back
        // through onPurchasesUpdated.
        billingManager.queryPurchases();
    }


    /**
     * Sets both the result code and a matching "status" extra. It must run before finish, or the
     * caller gets the default result.
     */
    private void closeWithResult(boolean success) {

        Intent resultIntent = new Intent();

        if (success) {
            resultIntent.putExtra("status", "OK");
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            resultIntent.putExtra("status", "CANCELED");
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
    }
}
