/*
 * Keeps one millisecond timestamp per preference key: refreshCacheTimer stamps now,
 * isCacheAliveCall checks its age against an hour limit, and closeCache resets it to zero.
 */
package com.zalverel.utils;

import com.zalverel.application.AppPreferences;

import java.util.Calendar;

public class CacheUtils {

    public static boolean isCacheAliveCall(String cacheKey, float timeLimit) {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        long lastTime = AppPreferences.getValue(cacheKey, 0);

        // A limit of -1 means no expiry, so any stored stamp counts; otherwise hours become
        // milliseconds, so a limit of 0.5 allows 1,800,000 ms.
        if (timeLimit == -1.0f) {
            return lastTime != 0;
        } else {
            return (currentTime - lastTime) < timeLimit * 60 * 60 * 1000;
        }
    }

    public static void refreshCacheTimer(String cacheKey) {
        AppPreferences.putValue(cacheKey, Calendar.getInstance().getTimeInMillis());
    }

    public static boolean isSettingPreviouslyLoaded() {

        return AppPreferences.getValue("settings_update_time", (long) 0) != 0;
    }

    static void closeCache(String cacheKey) {
        AppPreferences.putValue(cacheKey, 0);
    }
}
