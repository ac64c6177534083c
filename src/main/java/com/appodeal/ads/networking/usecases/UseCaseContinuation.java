/*
 * Continuation that lets UseCase.execute suspend and later resume, carrying the resumed result and
 * the state label between calls.
 */
package com.appodeal.ads.networking.usecases;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.glass.ll6;

public final class UseCaseContinuation extends ContinuationImpl {

    public Object result;
    public int label;

    public final UseCase useCase;

    public UseCaseContinuation(UseCase useCase, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.useCase = useCase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the high bit of label marks this as a resumption, the flag a Kotlin suspend
        // function checks so it reuses this continuation instead of starting fresh.
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.useCase.execute(this);
        // A suspension marker is passed back untouched so the caller suspends too.
        if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return outcome;
        }
        // box the inline Result value for the continuation
        return ll6.a(outcome);
    }
}
