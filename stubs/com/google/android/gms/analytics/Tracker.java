// Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics), not
// served here. Nothing is sent anywhere: each Tracker keeps the hits it is given.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends hits for one property: each hit gets the property id and the current screen name. */
public class Tracker {
    /** The hits sent so far, oldest first (readable by tests in this package). */
    final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        hits.add(Collections.unmodifiableMap(hit));
    }
}
