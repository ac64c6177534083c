/*
 * Turns the two outcomes of a consent info update into a resumption of one waiting continuation.
 * onFailed wraps the ConsentManagerError with ResultExtKt.asFailure, and onUpdated wraps ko8.a
 * with ResultExtKt.asSuccess. Both then apply ll6.a and ll6.b before calling resumeWith.
 */
package com.appodeal.ads.regulator.usecases;

import com.appodeal.ads.ext.ResultExtKt;
import com.appodeal.consent.ConsentInfoUpdateCallback;
import com.appodeal.consent.ConsentManagerError;

import app.glass.kg0;
import app.glass.ko8;
import app.glass.ll6;
import app.glass.zt3;

public final class ConsentInfoUpdateResultCallback implements ConsentInfoUpdateCallback {
    /**
     * Shared by both callback methods; each outcome resumes this same continuation.
     */
    public final kg0 continuation;

    public ConsentInfoUpdateResultCallback(kg0 cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void onFailed(ConsentManagerError consentManagerError) {
        zt3.h(consentManagerError, "error");
        kg0 cancellableContinuation = this.continuation;
        ll6.a companion = ll6.b;
        cancellableContinuation.resumeWith(ll6.b(ll6.a(ResultExtKt.asFailure(consentManagerError))));
    }

    @Override
    public final void onUpdated() {
        kg0 cancellableContinuation = this.continuation;
        ll6.a companion = ll6.b;
        // onUpdated receives no data, so the success value is the fixed ko8.a instead of a
        // payload.
        cancellableContinuation.resumeWith(ll6.b(ll6.a(ResultExtKt.asSuccess(ko8.a))));
    }
}
