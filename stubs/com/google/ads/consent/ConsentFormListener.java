// Stand-in for Google's consent library (com.google.ads.consent:consent-library), not served here.
// It has no consent service: the status is kept on the device, the form is a local dialog.
package com.google.ads.consent;

/** Callbacks of a ConsentForm; override the ones needed. */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String reason) {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
