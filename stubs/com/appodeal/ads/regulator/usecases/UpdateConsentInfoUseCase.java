/*
 * Stand-in for the Appodeal SDK's consent-information update. There is no consent server: the
 * update succeeds at once with nothing to change, so no consent form is required.
 */
package com.appodeal.ads.regulator.usecases;

import android.content.Context;

import com.appodeal.consent.ConsentDebugSettings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UpdateConsentInfoUseCase {
    public Object invoke(Context context, boolean forceUpdate, String appKey,
            ConsentDebugSettings debugSettings, Continuation<?> continuation) {
        return Unit.INSTANCE;
    }
}
