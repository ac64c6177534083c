/*
 * Resumes UpdateConsentInfoUseCase.invoke after a suspension. It records the result, sets the flag
 * bit on labelState and calls invoke again with itself as the continuation. A bu3.f() return is
 * passed back unchanged; any other value is wrapped with ll6.a.
 */
package com.appodeal.ads.regulator.usecases;

import app.glass.bu3;
import app.glass.ll6;
import app.glass.m41;

public final class UpdateConsentInfoContinuation extends m41 {
    public int labelState;
    public Object result;
    public final UpdateConsentInfoUseCase useCase;

    public UpdateConsentInfoContinuation(UpdateConsentInfoUseCase updateConsentInfoUseCase, m41 continuation) {
        super(continuation);
        this.useCase = updateConsentInfoUseCase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the state machine as resumed through this continuation
        this.labelState |= Integer.MIN_VALUE;
        // The four leading parameters get null, false, null, null, and this object goes last as
        // the continuation.
        Object invoke_Gbwdww = this.useCase.invoke(null, false, null, null, this);
        return invoke_Gbwdww == bu3.f() ? invoke_Gbwdww : ll6.a(invoke_Gbwdww);
    }
}
