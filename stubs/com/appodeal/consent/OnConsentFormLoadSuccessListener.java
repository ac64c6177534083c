/*
 * Stand-in for the Appodeal consent SDK's listener for a loaded consent form.
 */
package com.appodeal.consent;

public interface OnConsentFormLoadSuccessListener {
    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
