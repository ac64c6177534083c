/*
 * Stand-in for the Appodeal SDK's consent-form load. No consent form is required here, so there
 * is none to load and the result is that failure.
 */
package com.appodeal.ads.regulator.usecases;

import android.content.Context;

import com.appodeal.consent.ConsentManagerError;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class LoadConsentFormUseCase {
    public Object invoke(Context context, Continuation<?> continuation) {
        return ResultKt.createFailure(new ConsentManagerError("No consent form is required"));
    }
}
