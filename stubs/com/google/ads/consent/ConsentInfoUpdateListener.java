// Stand-in for Google's consent library (com.google.ads.consent:consent-library), not served here.
// It has no consent service: the status is kept on the device, the form is a local dialog.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
