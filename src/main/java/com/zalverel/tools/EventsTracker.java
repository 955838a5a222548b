/*
 * Sends app events to Firebase Analytics, the Facebook app-event logger and a Google Analytics
 * tracker through one shared instance. Each public track method builds a list of key/value pairs
 * and passes it to trackEvent, which forwards it to Facebook and Firebase. Most track methods also
 * send a Google Analytics event with a category, action and label. Each backend is skipped while
 * its handle is null, so calls made before activateAnalytics or setFacebookId are ignored by the
 * backends those calls set up. The Context is captured once from BaseApplication when the instance
 * is built.
 */
package com.zalverel.tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.config.Config;
import com.zalverel.config.model.Navigation;
import com.zalverel.data.database.entity.PostEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EventsTracker {

    /**
     * Created eagerly when the class loads, so BaseApplication must already have a context at that
     * point; getTracker only rebuilds it if the field is later null.
     */
    private static EventsTracker sharedTracker = new EventsTracker();
    private final Context context = BaseApplication.getContext();
    private Tracker googleAnalyticsTracker;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Each value's string becomes the "ad_type" parameter and part of the Google Analytics action
     * in trackAdClicked.
     */
    public enum AdFormat {
        BANNER("banner"),
        NATIVE("native"),
        INTERSTITIAL("interstitial");

        private final String mStringRepresentation;

        AdFormat(String stringRepresentation) {
            mStringRepresentation = stringRepresentation;
        }

        public String getStringRepresentation() {
            return mStringRepresentation;
        }
    }

    /**
     * Some values share a string (BANNER_ARTICLE_TOP and NATIVE_ARTICLE_TOP both give
     * "article_top"), so an ad event tells banner from native only by its AdFormat.
     */
    public enum AdPosition {
        BANNER_HOMEPAGE_TOP("homepage_top"),
        BANNER_HOMEPAGE_BOTTOM("homepage_bottom"),
        BANNER_ARTICLE_TOP("article_top"),
        BANNER_ARTICLE_BOTTOM("article_bottom"),
        NATIVE_LIST("list"),
        NATIVE_ARTICLE_TOP("article_top"),
        NATIVE_ARTICLE_BOTTOM("article_bottom"),
        INTERSTITIAL_ARTICLE("article"),
        INTERSTITIAL_PAGE("page");

        private final String mStringRepresentation;

        AdPosition(String stringRepresentation) {
            mStringRepresentation = stringRepresentation;
        }

        public String getStringRepresentation() {
            return mStringRepresentation;
        }
    }

    public static EventsTracker getTracker() {
        if (sharedTracker == null) {
            sharedTracker = new EventsTracker();
        }
        return sharedTracker;
    }

    /**
     * Called again on every activateAnalytics; each call replaces the stored handle with the
     * instance the library returns.
     */
    private void setFirebaseAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private AppEventsLogger facebookTracker = null;
    /**
     * Leaves facebookTracker null when the Facebook SDK has not been initialized, so later
     * Facebook events are dropped rather than failing.
     */
    public void setFacebookId(String the_appId) {
        if (FacebookSdk.isInitialized())
            facebookTracker = AppEventsLogger.newLogger(context, the_appId);
    }

    private void trackEvent(String name, List<Pair<String, String>> params) {
        trackFacebookEvent(name, params);
        trackFirebaseEvent(name, params);
    }

    /**
     * Creates the tracker only once; later calls keep the first tracking id, even if a different
     * id is passed.
     */
    private void setGoogleAnalytics(String trackingID) {
        if (googleAnalyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            googleAnalyticsTracker = analytics.newTracker(trackingID);
        }
    }

    /**
     * Always sends a bundle, which is empty when params is null or empty, unlike the Facebook path
     * that logs the bare event name in that case.
     */
    private void trackFirebaseEvent(String name, List<Pair<String, String>> params) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if (params != null && !params.isEmpty()) {
                for (Pair<String, String> param : params) {
                    bundle.putSerializable(param.first, param.second);
                }
            }
            firebaseAnalytics.logEvent(name, bundle);
        }
    }

    private void trackGoogleAnalyticsEvent(String category, String action, String label) {
        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    private void trackFacebookEvent(String name, List<Pair<String, String>> params) {
        if (facebookTracker != null) {
            if (params != null && !params.isEmpty()) {
                Bundle bundle = new Bundle();
                for (Pair<String, String> param : params) {
                    bundle.putSerializable(param.first, param.second);
                }
                facebookTracker.logEvent(name, bundle);
            } else {
                facebookTracker.logEvent(name);
            }
        }
    }

    /**
     * The screen view and "article" event depend on the tracker existing; the "post" event is
     * guarded inside trackGoogleAnalyticsEvent instead, so both paths send nothing to Google
     * Analytics when it is not set up.
     */
    public void trackPostOpen(PostEntity the_post) {
        if (googleAnalyticsTracker != null) {
            trackScreenView(the_post.getPermalink());
            trackGoogleAnalyticsEvent("article", " ", the_post.getPermalink());
        }
        trackGoogleAnalyticsEvent("post", "post", the_post.getTitle());
        trackEvent("post", Arrays.asList(
                new Pair<>("title", the_post.getTitle()),
                new Pair<>("id", Integer.toString(the_post.getPostId())),
                new Pair<>("url", the_post.getPermalink())));
    }

    public void trackPostShare(PostEntity post) {
        // Sends nothing to any backend unless the post has both a non-empty permalink and a
        // non-empty title.
        if (!post.getPermalink().isEmpty() && !post.getTitle().isEmpty()) {
            if (googleAnalyticsTracker != null) {
                trackScreenView(post.getPermalink());
                trackGoogleAnalyticsEvent("article", "post_shared", post.getPermalink());
            }
            trackGoogleAnalyticsEvent("post_shared", "post_shared", post.getPermalink());
            trackEvent("post_shared", Arrays.asList(
                    new Pair<>("title", post.getTitle()),
                    new Pair<>("id", Integer.toString(post.getPostId())),
                    new Pair<>("url", post.getPermalink())));
        }
    }

    public void trackPostOpenCount(int count) {
        trackEvent("session_finished", Collections.singletonList(new Pair<>("posts_opened", String.valueOf(count))));
        trackGoogleAnalyticsEvent("session_finished", "posts_opened", String.valueOf(count));
    }

    public void trackPageOpen(String url) {
        trackEvent("page", Collections.singletonList(new Pair<>("page", url)));
        trackGoogleAnalyticsEvent("page", "page", url);
    }

    /**
     * Goes only to Facebook and Firebase; no Google Analytics event is sent for list opens.
     */
    public void trackListOpen(Navigation the_tab) {
        trackEvent("list", Arrays.asList(
                new Pair<>("title", the_tab.label),
                new Pair<>("url", the_tab.getEndpointUrl())));
    }

    public void trackSearch(String the_text) {
        trackEvent("search", Collections.singletonList(new Pair<>("searchTerm", the_text)));
        // The search text is the Google Analytics action and the label is empty.
        trackGoogleAnalyticsEvent("search", the_text, "");
    }

    public void trackShare(String category, String app_to_share) {
        trackGoogleAnalyticsEvent("sharing", category, app_to_share);
        trackEvent("sharing", Collections.singletonList(new Pair<>("email", app_to_share)));
    }

    public void trackSettingsAction(String action) {
        trackEvent("activities", Collections.singletonList(new Pair<>("settings", action)));
        trackGoogleAnalyticsEvent("activities", "settings", action);
    }

    public void trackSubscribeClickAction(String action) {
        trackEvent("activities", Collections.singletonList(new Pair<>("subscribe_click", action)));
        trackGoogleAnalyticsEvent("activities", "subscribe_click", action);
    }

    public void trackPurchaseIdAction(String action) {
        trackEvent("activities", Collections.singletonList(new Pair<>("purchase_id", action)));
        trackGoogleAnalyticsEvent("activities", "purchase_id", action);
    }

    public void trackFavorites(String category, PostEntity the_post) {
        trackGoogleAnalyticsEvent("favorites", category, the_post.getTitle());
        // Parameter keys are prefixed with the category, so a category of "added" yields keys
        // "added_id" and "added_title".
        trackEvent("favorites", Arrays.asList(new Pair<>(category + "_id", String.valueOf(the_post.getPostId())),
                new Pair<>(category + "_title", the_post.getTitle())));
    }

    public void trackPushNotificationOpened(Integer post_id, String post_url) {
        // Picks one branch by priority: a post id wins over a url, and with neither the event
        // carries no parameters (an empty Firebase bundle, a bare Facebook event).
        if (post_id != null) {
            trackGoogleAnalyticsEvent("notificationOpened", "notification_opened_with_post_id", post_id.toString());
            trackEvent("notificationOpened", Collections.singletonList(new Pair<>("post_id", post_id.toString())));
        } else if (post_url != null) {
            trackGoogleAnalyticsEvent("notificationOpened", "notification_opened_with_url", post_url);
            trackEvent("notificationOpened", Collections.singletonList(new Pair<>("url", post_url)));
        } else {
            trackGoogleAnalyticsEvent("notificationOpened", "notification_opened", "");
            trackEvent("notificationOpened", null);
        }
    }

    public void trackAdClicked(AdFormat format, AdPosition position, String id) {
        String adPlatform = AdSettings.instance().platform.toString();
        trackEvent("ad_clicked", Arrays.asList(
                new Pair<>("platform", adPlatform),
                new Pair<>("ad_type", format.getStringRepresentation()),
                new Pair<>("ad_position", position.getStringRepresentation()),
                new Pair<>("unit_id", id)
        ));
        // The action joins platform, format and position; for NATIVE in NATIVE_LIST it reads
        // "<platform>`s_native_clicked_in_list", and the ad unit id is the label.
        trackGoogleAnalyticsEvent("ad_clicked",
                adPlatform + "`s_" + format.getStringRepresentation() +
                        "_clicked_in_" +
                        position.getStringRepresentation(),
                id);
    }

    /**
     * Must run before events reach Google Analytics or Firebase. A NullPointerException from
     * reading the config leaves the tracking id as an empty string, which is still passed to
     * setGoogleAnalytics.
     */
    public static void activateAnalytics() {
        String analyticsId = "";
        try {
            analyticsId = Config.instance().googleTrackingId;
        } catch (NullPointerException e) { }
        getTracker().setGoogleAnalytics(analyticsId);
        getTracker().setFirebaseAnalytics();
    }

    /**
     * Sets the screen name on the tracker before sending, so the name stays on the tracker for
     * later hits.
     */
    private void trackScreenView(String text) {
        if (googleAnalyticsTracker != null) {
            googleAnalyticsTracker.setScreenName(text);
            googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
