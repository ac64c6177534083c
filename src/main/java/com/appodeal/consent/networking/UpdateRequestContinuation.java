/*
 * Holds the parameters, context and one saved value of SilentUpdateRunner.runSilentUpdate between
 * suspensions, and resumes it on the runner it was created for.
 */
package com.appodeal.consent.networking;

import glass.ContinuationImpl;
import glass.IntrinsicsKt;
import app.glass.ResultUtils;

/** Suspension state of {@link SilentUpdateRunner#runSilentUpdate}. */
public final class UpdateRequestContinuation extends ContinuationImpl {
    public Object parameters;
    public Object context;
    public Object savedValue;
    public Object result;
    public int labelState;
    public final SilentUpdateRunner responseFetcher;

    public UpdateRequestContinuation(SilentUpdateRunner silentUpdateRunner, ContinuationImpl continuation) {
        super(continuation);
        this.responseFetcher = silentUpdateRunner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelState |= Integer.MIN_VALUE;
        Object outcome = responseFetcher.runSilentUpdate(null, null, null, this);
        // A suspended marker goes back untouched; any finished outcome is boxed.
        return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : ResultUtils.box(outcome);
    }
}
