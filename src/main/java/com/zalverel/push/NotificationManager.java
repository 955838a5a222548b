/*
 * Sets up push delivery through OneSignal when the onesignal_app_id string resource is non-empty,
 * and otherwise turns every push call here into a no-op. init must run first, because it stores
 * the chosen platform in a static field that toggleNotifications and updateTags check before
 * touching OneSignal. Tag preferences flow from two stored sets and a global "all" flag into one
 * map, where a tag mapped to its own name is added and a tag mapped to an empty string is removed.
 * That map is sent in a single sendTags call.
 */
package com.zalverel.push;

import android.app.Application;
import android.content.Context;

import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NotificationManager {

	public static final String ONE_SIGNAL_APP_ID = "onesignal_app_id";
	
	public static final int NOT_SET_POST_ID_VALUE = 0;
	public static final String NOT_SET_POST_URL_VALUE = null;

	/**
	 * Null until init runs; while it is null or NULL, toggleNotifications and updateTags make no
	 * OneSignal call.
	 */
	private static NotificationPlatform currentNotificationPlatform;

	/**
	 * NULL means no push platform is configured.
	 */
	private enum NotificationPlatform {
		ONE_SIGNAL, NULL
	}

	/**
	 * Picks OneSignal only when the app ID resource is both non-null and non-empty.
	 */
	private static NotificationPlatform determineCurrentNotificationPlatform(Context applicationContext) {
		String one_signal_app_id = AppResources.getString(R.string.onesignal_app_id);
		if (one_signal_app_id != null && !one_signal_app_id.isEmpty()) {
			return NotificationPlatform.ONE_SIGNAL;
		}
		return NotificationPlatform.NULL;
	}

	public static void init(Context applicationContext) {
		currentNotificationPlatform = determineCurrentNotificationPlatform(applicationContext);
		// Relies on the assignment above; switching on a null platform would throw, so the field
		// is always set first.
		switch (currentNotificationPlatform) {
		case ONE_SIGNAL:
			@SuppressWarnings("ResourceType")
			String one_signal_app_id = AppResources.getString(R.string.onesignal_app_id);
			// The location prompt is shown only when the show_location_prompt boolean resource is
			// true.
			if(AppResources.getBoolean(R.bool.show_location_prompt)) {
				OneSignal.promptLocation();
			}
			// Verbose logging goes to logcat, while in-app visual alerts for log messages stay
			// off.
			OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
			OneSignal.initWithContext(applicationContext);
			OneSignal.setAppId(one_signal_app_id);
			OneSignal.setLocationShared(true);
			OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
			// The cast requires init to receive the Application object itself; any other Context
			// type throws ClassCastException here.
			OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler((Application) applicationContext));
			// Removes OneSignal notifications still shown from before this start.
			OneSignal.clearOneSignalNotifications();
			break;
		default:
			break;
		}
	}

	/**
	 * Listeners are registered statically on the handler class, so this call does not depend on
	 * the platform chosen in init.
	 */
	public static void setNotificationOpenedListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
		OneSignalNotificationOpenedHandler.addListener(listener);
	}

	/**
	 * The flag is also the push on/off switch: true enables push and resends tags, while false
	 * disables push and leaves the server-side tags as they were.
	 */
	public static void toggleNotifications(boolean areTagsShared) {
		if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
			// If tags were shared, enable push notifications
			OneSignal.disablePush(!areTagsShared);
		}
		if (areTagsShared) {
			updateTags();
		}
	}

	/**
	 * Reads the "all" flag from MySharedPreferences and both tag sets from AppPreferences,
	 * defaulting to empty sets; with nothing stored and "all" off, only "all" → "" is sent.
	 */
	public static void updateTags() {
		MySharedPreferences settings = new MySharedPreferences(BaseApplication.getContext());
		boolean isTagAll = settings.getPreferencesAll();
		Set<String> checkedTags = AppPreferences.getValue("checkedTags", new HashSet<String>());
		Set<String> uncheckedTags = AppPreferences.getValue("uncheckedTags", new HashSet<String>());
		if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
			sendTagsToOneSignal(checkedTags, uncheckedTags, isTagAll);
		}
	}

	/**
	 * Example: with "all" on and checked {news}, the map is {all:"all", news:""}; with "all" off,
	 * checked {news} and unchecked {sport}, it is {news:"news", sport:"", all:""}. A later put
	 * overwrites an earlier one, so a tag found in both sets ends up removed.
	 */
	private static void sendTagsToOneSignal(Set<String> checkedTags, Set<String> uncheckedTags, boolean isTagAll) {
		Map<String, String> oneSignalTags = new HashMap<String, String>();
		if (isTagAll) {
			toggleOneSignalAllTag(oneSignalTags, true);
			toggleOneSignalTags(oneSignalTags, checkedTags, false);
		} else {
			toggleOneSignalTags(oneSignalTags, checkedTags, true);
			toggleOneSignalTags(oneSignalTags, uncheckedTags, false);
			toggleOneSignalAllTag(oneSignalTags, false);
		}
		OneSignal.sendTags(new JSONObject(oneSignalTags));
	}

	/**
	 * Each tag becomes its own value when shared, or an empty value when not.
	 */
	private static void toggleOneSignalTags(Map<String, String> updatedTags, Set<String> tags, boolean isShared) {
		for (String sentTag : tags) {
			if (isShared) {
				// ONE_SIGNAL_TAG will be added to one_signal
				updatedTags.put(sentTag, sentTag);
			} else {
				// ONE_SIGNAL_TAG will be removed from one_signal
				updatedTags.put(sentTag, "");
			}
		}
	}

	/**
	 * "all" is a reserved tag key that is set or cleared like any other.
	 */
	private static void toggleOneSignalAllTag(Map<String, String> updatedTags, boolean isShared) {
		if (isShared) {
			// ONE_SIGNAL_TAG will be added to one_signal
			updatedTags.put("all", "all");
		} else {
			// ONE_SIGNAL_TAG will be removed from one_signal
			updatedTags.put("all", "");
		}
	}
}
