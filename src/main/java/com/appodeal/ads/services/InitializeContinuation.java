/*
 * Resumes Initializer.initialize_0E7RQCE after a suspension. When resumed, it stores the result,
 * sets the flag bit on labelState and calls initialize_0E7RQCE again with two nulls and itself. A
 * bu3.f() return is passed through; any other value is wrapped with ll6.a.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.modules.common.internal.service.Service;

import app.glass.bu3;
import app.glass.l41;
import app.glass.ll6;
import app.glass.m41;

public final class InitializeContinuation extends m41 {
    public Object firstArg;
    public Object secondArg;
    public final Initializer initializer;
    public int labelState;
    public Object result;
    public Service service;
    public Object thirdArg;

    public InitializeContinuation(Initializer initializer, l41 continuation) {
        super(continuation);
        this.initializer = initializer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the state machine as resumed through this continuation
        this.labelState |= Integer.MIN_VALUE;
        Object initialize_0E7RQCE = this.initializer.initialize_0E7RQCE(null, null, this);
        // Example: if the callee returns bu3.f(), this returns that same object, so the caller
        // sees the suspension; a value v comes back as ll6.a(v).
        return initialize_0E7RQCE == bu3.f() ? initialize_0E7RQCE : ll6.a(initialize_0E7RQCE);
    }
}
