// Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics), not
// served here. Nothing is sent anywhere: each Tracker keeps the hits it is given.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new ConcurrentHashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker of a property id ("UA-..."); one per id. */
    public Tracker newTracker(String trackingId) {
        return trackers.computeIfAbsent(trackingId == null ? "" : trackingId, Tracker::new);
    }
}
