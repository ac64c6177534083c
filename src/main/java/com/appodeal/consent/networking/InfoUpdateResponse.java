/*
 * Immutable result of a consent info update holding the consent status, CMP type, a
 * hasConsentUpdate flag and the privacy options requirement status. status, type and
 * privacyOptionsRequirementStatus must be non-null, checked in the constructor.
 */
package com.appodeal.consent.networking;

import com.appodeal.consent.CmpType;
import com.appodeal.consent.ConsentStatus;
import com.appodeal.consent.PrivacyOptionsRequirementStatus;

import kotlin.jvm.internal.Intrinsics;

public final class InfoUpdateResponse {
    public final ConsentStatus status;
    public final CmpType type;
    public final boolean hasConsentUpdate;
    public final PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus;

    public InfoUpdateResponse(
            ConsentStatus status,
            CmpType type,
            boolean hasConsentUpdate,
            PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus
    ) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(privacyOptionsRequirementStatus, "privacyOptionsRequirementStatus");
        this.status = status;
        this.type = type;
        this.hasConsentUpdate = hasConsentUpdate;
        this.privacyOptionsRequirementStatus = privacyOptionsRequirementStatus;
    }

    @Override
    public final String toString() {
        ConsentStatus consentStatus = this.status;
        CmpType cmpType = this.type;
        boolean hasUpdate = this.hasConsentUpdate;
        PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = this.privacyOptionsRequirementStatus;
        // Produces text like "InfoUpdateResponse(status=S, type=T, hasConsentUpdate=false,
        // privacyOptionsRequirementStatus=P)", each part using its value's toString, in the same
        // order the constructor takes them.
        StringBuilder sb = new StringBuilder("InfoUpdateResponse(status=");
        sb.append(consentStatus);
        sb.append(", type=");
        sb.append(cmpType);
        sb.append(", hasConsentUpdate=");
        sb.append(hasUpdate);
        sb.append(", privacyOptionsRequirementStatus=");
        sb.append(privacyOptionsRequirementStatus);
        sb.append(")");
        return sb.toString();
    }
}
