/*
 * Resumes Repository.callService after a suspension. It stores the incoming result, sets the flag
 * bit on labelState and calls callService again with null and itself. The return value of
 * callService is passed back as-is, with no bu3.f() check and no wrapping.
 */
package com.appodeal.ads.services;

import app.glass.m41;

public final class ServiceCallContinuation extends m41 {
    public Object firstArg;
    public int labelState;
    public final Repository repository;
    public Object result;

    public ServiceCallContinuation(Repository repository, m41 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the state machine as resumed through this continuation
        this.labelState |= Integer.MIN_VALUE;
        return this.repository.callService(null, this);
    }
}
