/*
 * Stand-in for the Appodeal consent SDK's callback for a consent-information update.
 */
package com.appodeal.consent;

public interface ConsentInfoUpdateCallback {
    void onUpdated();

    void onFailed(ConsentManagerError error);
}
