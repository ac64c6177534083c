/*
 * Resumes LoadConsentFormUseCase.invoke after a suspension. It stores the incoming result, sets
 * the flag bit on labelState and calls invoke again with null as its first argument and itself as
 * the continuation. If invoke returns bu3.f(), that value is passed back unchanged; any other
 * value is wrapped with ll6.a.
 */
package com.appodeal.ads.regulator.usecases;

import app.glass.bu3;
import app.glass.ll6;
import app.glass.m41;

public final class LoadConsentFormContinuation extends m41 {
    public int labelState;
    public Object result;
    public final LoadConsentFormUseCase useCase;

    public LoadConsentFormContinuation(LoadConsentFormUseCase useCase, m41 continuation) {
        super(continuation);
        this.useCase = useCase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the state machine as resumed through this continuation
        this.labelState |= Integer.MIN_VALUE;
        Object invoke_0E7RQCE = this.useCase.invoke(null, this);
        return invoke_0E7RQCE == bu3.f() ? invoke_0E7RQCE : ll6.a(invoke_0E7RQCE);
    }
}
