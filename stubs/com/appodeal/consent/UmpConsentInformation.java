/*
 * Stand-in for the Appodeal consent SDK's UmpConsentInformation: consent held by Google's UMP SDK.
 */
package com.appodeal.consent;

public final class UmpConsentInformation implements ConsentInformation {
    public final Object umpConsentInformation;

    public UmpConsentInformation(Object umpConsentInformation) {
        this.umpConsentInformation = umpConsentInformation;
    }
}
