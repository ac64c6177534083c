/*
 * Resumes Initializer.preInitialize_0E7RQCE after a suspension. Each resumption records the
 * incoming result, sets the flag bit on labelState and re-enters preInitialize_0E7RQCE with two
 * nulls and this continuation. The return value is either bu3.f(), passed through unchanged, or
 * another value wrapped with ll6.a.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.modules.common.internal.service.Service;

import app.glass.bu3;
import app.glass.l41;
import app.glass.ll6;
import app.glass.m41;

public final class PreInitializeContinuation extends m41 {
    public Object firstArg;
    public Object secondArg;
    public final Initializer initializer;
    public int labelState;
    public Object result;
    public Service service;

    public PreInitializeContinuation(Initializer initializer, l41 continuation) {
        super(continuation);
        this.initializer = initializer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the state machine as resumed through this continuation
        this.labelState |= Integer.MIN_VALUE;
        Object preInitialize_0E7RQCE = this.initializer.preInitialize_0E7RQCE(null, null, this);
        // The check has the same form as in InitializeContinuation, so both initializer stages
        // return results the same way.
        return preInitialize_0E7RQCE == bu3.f() ? preInitialize_0E7RQCE : ll6.a(preInitialize_0E7RQCE);
    }
}
