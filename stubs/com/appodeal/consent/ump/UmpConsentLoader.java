/*
 * Stand-in for the Appodeal consent SDK's loader of Google's UMP consent. The UMP SDK is not here,
 * so a load fails with that reason.
 */
package com.appodeal.consent.ump;

import com.appodeal.consent.ConsentManagerError;
import com.appodeal.consent.ConsentUpdateRequestParameters;
import com.appodeal.consent.debug.DebugMode;

public final class UmpConsentLoader {
    public Object load(ConsentUpdateRequestParameters parameters, DebugMode debugSettings) throws ConsentManagerError {
        throw new ConsentManagerError("Google UMP SDK is not available");
    }
}
