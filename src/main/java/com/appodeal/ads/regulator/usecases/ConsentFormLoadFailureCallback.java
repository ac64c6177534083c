/*
 * Links the consent form load-failure listener to a waiting coroutine. The ConsentManagerError it
 * receives is wrapped by ResultExtKt.asFailure, then ll6.a and ll6.b, and passed to resumeWith on
 * the continuation stored at construction.
 */
package com.appodeal.ads.regulator.usecases;

import com.appodeal.ads.ext.ResultExtKt;
import com.appodeal.consent.ConsentManagerError;
import com.appodeal.consent.OnConsentFormLoadFailureListener;

import app.glass.kg0;
import app.glass.ll6;
import app.glass.zt3;

public final class ConsentFormLoadFailureCallback implements OnConsentFormLoadFailureListener {
    public final kg0 continuation;

    public ConsentFormLoadFailureCallback(kg0 cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void onConsentFormLoadFailure(ConsentManagerError consentManagerError) {
        zt3.h(consentManagerError, "error");
        kg0 cancellableContinuation = this.continuation;
        ll6.a companion = ll6.b;
        // The error comes back as a value inside the result rather than as a thrown exception, so
        // the resumed code must look at the result to tell failure from success.
        cancellableContinuation.resumeWith(ll6.b(ll6.a(ResultExtKt.asFailure(consentManagerError))));
    }
}
