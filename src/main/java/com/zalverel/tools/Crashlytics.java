package com.zalverel.tools;

import android.util.Log;

import com.zalverel.application.AppPreferences;

/**
 * Reports caught exceptions: always to the log, and to Firebase Crashlytics when that SDK is in
 * the app and the user has not turned crash reporting off (preference "privacy_crashlytics").
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final String FIREBASE_CRASHLYTICS = "com.google.firebase.crashlytics.FirebaseCrashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        try {
            Class<?> crashlytics = Class.forName(FIREBASE_CRASHLYTICS);
            if (AppPreferences.getValue("privacy_crashlytics", true)) {
                Object instance = crashlytics.getMethod("getInstance").invoke(null);
                crashlytics.getMethod("recordException", Throwable.class).invoke(instance, throwable);
            }
        } catch (ReflectiveOperationException notInApp) {
            // Without the Firebase SDK the log above is the only report.
        }
    }
}
