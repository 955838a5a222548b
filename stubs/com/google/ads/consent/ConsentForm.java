// Stand-in for Google's consent library (com.google.ads.consent:consent-library), not served here.
// It has no consent service: the status is kept on the device, the form is a local dialog.
package com.google.ads.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The consent form: a dialog offering the options the builder enabled, with the privacy policy address. */
public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalized, nonPersonalized, adFree;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    private ConsentForm(Builder b) {
        context = b.context;
        privacyUrl = b.privacyUrl;
        listener = b.listener != null ? b.listener : new ConsentFormListener() { };
        personalized = b.personalized;
        nonPersonalized = b.nonPersonalized;
        adFree = b.adFree;
    }

    public void load() {
        String error = privacyUrl == null ? "No privacy policy URL."
                : !(context instanceof Activity) ? "Context must be an Activity."
                : !personalized && !nonPersonalized && !adFree ? "No consent option enabled." : null;
        loaded = error == null;
        main.post(() -> {
            if (error != null) listener.onConsentFormError(error);
            else listener.onConsentFormLoaded();
        });
    }

    public void show() {
        if (!loaded || ((Activity) context).isFinishing()) {
            listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        List<String> labels = new ArrayList<>();
        List<ConsentStatus> statuses = new ArrayList<>();
        if (personalized) {
            labels.add("Yes, continue to see relevant ads");
            statuses.add(ConsentStatus.PERSONALIZED);
        }
        if (nonPersonalized) {
            labels.add("No, see ads that are less relevant");
            statuses.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (adFree) {
            labels.add("Pay for the ad-free version");
            statuses.add(null);
        }
        // The form is a list dialog with fixed English labels, and the policy address appears only
        // as title text. The library's form is a web page shown in a WebView dialog, where the
        // policy is a link.
        new AlertDialog.Builder(context)
                .setTitle("Can we keep using your data to tailor ads for you? Privacy policy: " + privacyUrl)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    ConsentInformation info = ConsentInformation.getInstance(context);
                    ConsentStatus status = statuses.get(which);
                    if (status != null) info.setConsentStatus(status);
                    listener.onConsentFormClosed(status != null ? status : info.getConsentStatus(), status == null);
                })
                .setCancelable(false)
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
