/*
 * Decides on each run call whether to show a rating dialog, using two preferences: the time the
 * wait counts from and whether prompting is over. The first run only stores the current time.
 * Later runs show the dialog once the configured number of days has passed. The dialog's buttons
 * either end prompting or restart the wait.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;

import java.util.concurrent.TimeUnit;

/**
 * Asks the user to rate the app in Google Play once Config.ratingPromptDaysInterval days have
 * passed since the first check or since the user chose "later". Rating or declining ends it.
 */
public class RateMeMaybe {
    private static final String PREF_ASK_FROM = "rate_me_ask_from";
    /**
     * Once true, run returns immediately on every later call.
     */
    private static final String PREF_FINISHED = "rate_me_finished";

    private final Activity activity;

    /**
     * Instances are made only through create.
     */
    private RateMeMaybe(Activity activity) {
        this.activity = activity;
    }

    public static RateMeMaybe create(Activity activity) {
        return new RateMeMaybe(activity);
    }

    public void run() {
        // A finishing activity cannot host the dialog, and nothing is stored in that case either.
        if (AppPreferences.getValue(PREF_FINISHED, false) || activity.isFinishing()) {
            return;
        }
        long now = System.currentTimeMillis();
        long askFrom = AppPreferences.getValue(PREF_ASK_FROM, 0L);
        // 0 means nothing is stored yet, so this run only starts the wait. Example: with a 7-day
        // interval, a run 3 days later returns and a run 8 days later shows the dialog.
        if (askFrom == 0L) {
            askFrom = now;
            AppPreferences.putValue(PREF_ASK_FROM, now);
        }
        // If the clock has moved back, the difference is negative, stays under the interval and
        // keeps the wait going.
        if (now - askFrom < TimeUnit.DAYS.toMillis(Config.instance().ratingPromptDaysInterval)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_rate_app)
                .setMessage(R.string.rate_me_message)
                .setPositiveButton(R.string.settings_rate_app, (dialog, which) -> {
                    // Marked finished before the store opens, so prompting ends even if no store
                    // app handles the link.
                    AppPreferences.putValue(PREF_FINISHED, true);
                    openStore();
                })
                .setNeutralButton(R.string.rate_me_later,
                        (dialog, which) -> AppPreferences.putValue(PREF_ASK_FROM, System.currentTimeMillis()))
                .setNegativeButton(R.string.rate_me_never, (dialog, which) -> AppPreferences.putValue(PREF_FINISHED, true))
                .show();
    }

    private void openStore() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Without an app for market: links the user only sees a toast; prompting still stays
            // finished.
            Crashlytics.logException(e);
            Toast.makeText(activity, R.string.rate_me_no_play_store, Toast.LENGTH_SHORT).show();
        }
    }
}
