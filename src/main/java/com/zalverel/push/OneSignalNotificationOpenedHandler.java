/*
 * Routes a notification tap either to live screens or, when none is registered, to the splash
 * screen. It first pulls a post id and URL from the notification's additional data and reports the
 * tap to EventsTracker. If any listener is registered, each one receives the values directly.
 * Otherwise the values are stored in static fields that the splash screen can read, and they stay
 * there until the reset methods are called.
 */
package com.zalverel.push;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.tools.EventsTracker;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives taps on OneSignal notifications. The post id ("post_id") or URL ("url") of the
 * notification's additional data goes to the registered screens; when no screen is registered the
 * app is not showing, so both are kept for the splash screen, which is started.
 */
public class OneSignalNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    public interface OpenedFromPushListener {
        void onOpenedFromPush(int postId, String postUrl);
    }

    /**
     * Iteration runs over a snapshot, so a listener that removes itself inside onOpenedFromPush
     * does not disturb the dispatch loop. Adding the same listener twice keeps a single entry.
     */
    private static final Set<OpenedFromPushListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Pending values for a cold start, written only when no listener exists. They keep their value
     * until postIdToDefaultValue or postUrlToDefaultValue resets them.
     */
    private static int postId = NotificationManager.NOT_SET_POST_ID_VALUE;
    private static String postUrl = NotificationManager.NOT_SET_POST_URL_VALUE;

    private final Application application;

    public OneSignalNotificationOpenedHandler(Application application) {
        this.application = application;
    }

    public static void addListener(OpenedFromPushListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OpenedFromPushListener listener) {
        listeners.remove(listener);
    }

    public static int getPostId() {
        return postId;
    }

    public static String getPostUrl() {
        return postUrl;
    }

    public static void postIdToDefaultValue() {
        postId = NotificationManager.NOT_SET_POST_ID_VALUE;
    }

    public static void postUrlToDefaultValue() {
        postUrl = NotificationManager.NOT_SET_POST_URL_VALUE;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();
        int openedPostId = NotificationManager.NOT_SET_POST_ID_VALUE;
        String openedUrl = NotificationManager.NOT_SET_POST_URL_VALUE;
        if (data != null) {
            // JSONObject.optInt also coerces numeric strings, so "42" gives 42. A missing or
            // non-numeric post_id keeps the not-set value.
            openedPostId = data.optInt("post_id", NotificationManager.NOT_SET_POST_ID_VALUE);
            // optString returns "" for a missing key, so the URL is replaced only when the data
            // holds a non-empty one.
            if (!data.optString("url").isEmpty()) {
                openedUrl = data.optString("url");
            }
        }
        // An id of zero or below is reported as null, so only a real post id reaches the tracker.
        EventsTracker.getTracker().trackPushNotificationOpened(
                openedPostId > 0 ? openedPostId : null, openedUrl);

        if (listeners.isEmpty()) {
            // The values are stored before the activity starts, so the splash screen can read them
            // through the getters.
            postId = openedPostId;
            postUrl = openedUrl;
            // Starting an activity from the Application context, rather than from an activity,
            // requires FLAG_ACTIVITY_NEW_TASK; without it Android throws.
            application.startActivity(new Intent(application, SplashScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        for (OpenedFromPushListener listener : listeners) {
            listener.onOpenedFromPush(openedPostId, openedUrl);
        }
    }
}
