/*
 * Starts the app's SDKs in a fixed order at launch: Firebase first, then analytics and the
 * Facebook SDK only when the analytics privacy preference allows, then ad consent, then push
 * notifications. Both privacy preferences count as true when they were never stored.
 */
package com.zalverel.utils;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.push.NotificationManager;
import com.zalverel.tools.EventsTracker;

public class SdkInitializer {

    public static void init(Context context, boolean areNotificationsEnabled) {
        FirebaseApp.initializeApp(context);
        if(AppPreferences.getValue("privacy_analytics", true)) {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
            // Tracker activation waits until settings have been loaded at least once, which is
            // judged by a nonzero settings_update_time.
            if (CacheUtils.isSettingPreviouslyLoaded())
                EventsTracker.activateAnalytics();

            String facebookAppId = AppResources.getString(R.string.facebook_app_id);
            if (!facebookAppId.isEmpty()) {
                FacebookSdk.setApplicationId(facebookAppId);
                // The tracker receives the app id only inside this callback, after the SDK has
                // finished initializing.
                FacebookSdk.sdkInitialize(context.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        FacebookSdk.setAutoLogAppEventsEnabled(true);
                        EventsTracker.getTracker().setFacebookId(facebookAppId);
                    }
                });
            }
        }
        // Turning advertising off only downgrades consent to non-personalized; nothing here
        // disables ads.
        if(!AppPreferences.getValue("privacy_advertising", true)) {
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
        NotificationManager.init(context.getApplicationContext());
        NotificationManager.toggleNotifications(areNotificationsEnabled);
    }
}
