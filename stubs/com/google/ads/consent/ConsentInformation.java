// Stand-in for Google's consent library (com.google.ads.consent:consent-library), not served here.
// It has no consent service: the status is kept on the device, the form is a local dialog.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The user's ad consent status for this app, kept in shared preferences. */
public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
            "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "CH");
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("consent_status", status.name()).apply();
    }

    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    /** With no location service, the location is the device's region; no region counts as unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
        return country.isEmpty() || EEA.contains(country);
    }

    /** Answers on the main thread with the stored status; fails without a publisher id. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        boolean valid = publisherIds != null && publisherIds.length > 0;
        if (valid) for (String id : publisherIds) valid &= id != null && !id.trim().isEmpty();
        if (!valid) {
            main.post(() -> listener.onFailedToUpdateConsentInfo("Invalid publisher id(s)."));
        } else {
            ConsentStatus status = getConsentStatus();
            main.post(() -> listener.onConsentInfoUpdated(status));
        }
    }
}
