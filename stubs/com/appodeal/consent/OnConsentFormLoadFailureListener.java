/*
 * Stand-in for the Appodeal consent SDK's listener for a consent form that failed to load.
 */
package com.appodeal.consent;

public interface OnConsentFormLoadFailureListener {
    void onConsentFormLoadFailure(ConsentManagerError error);
}
