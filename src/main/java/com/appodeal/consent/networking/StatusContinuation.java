/*
 * Keeps the parameters, context, stepIndex, retryCount and other saved values of
 * ConsentLoader.loadConsent across suspensions, and resumes that method on the loader it was
 * created for.
 */
package com.appodeal.consent.networking;

import glass.ContinuationImpl;
import glass.IntrinsicsKt;
import app.glass.ResultUtils;

/** Suspension state of {@link ConsentLoader#loadConsent}. */
public final class StatusContinuation extends ContinuationImpl {
    public Object parameters;
    public Object context;
    public Object thirdSaved;
    public Object fourthSaved;
    public Object fifthSaved;
    public Object sixthSaved;
    public Object seventhSaved;
    public Object eighthSaved;
    public Object ninthSaved;
    public int stepIndex;
    public int retryCount;
    public Object result;
    public int label;
    public final ConsentLoader fetcher;

    public StatusContinuation(ConsentLoader consentLoader, ContinuationImpl continuation) {
        super(continuation);
        this.fetcher = consentLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = fetcher.loadConsent(null, null, this);
        // A suspended marker is passed back untouched so the caller knows the work is still
        // pending; any finished outcome is boxed.
        return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : ResultUtils.box(outcome);
    }
}
