/*
 * Stand-in for the Appodeal consent SDK's BasicConsentInformation: the consent status and privacy
 * options requirement the consent server answered with.
 */
package com.appodeal.consent;

public final class BasicConsentInformation implements ConsentInformation {
    public final ConsentStatus status;
    public final PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus;

    public BasicConsentInformation(ConsentStatus status, PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus) {
        this.status = status;
        this.privacyOptionsRequirementStatus = privacyOptionsRequirementStatus;
    }
}
