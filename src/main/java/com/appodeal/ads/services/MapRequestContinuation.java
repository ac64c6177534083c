/*
 * Resumes Repository.request after a suspension by storing the result, setting the flag bit on
 * labelState and calling request again with three nulls and itself. The return value of request is
 * given back directly, with no bu3.f() check and no ll6.a wrapping.
 */
package com.appodeal.ads.services;

import java.util.Map;

import app.glass.m41;

public final class MapRequestContinuation extends m41 {
    public Object firstArg;
    public Object secondArg;
    public int labelState;
    public final Repository repository;
    public Object result;
    public Object thirdArg;

    public MapRequestContinuation(Repository repository, m41 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the state machine as resumed through this continuation
        this.labelState |= Integer.MIN_VALUE;
        // The casts to String and Map pick the request overload that matches these argument types.
        return this.repository.request((String) null, (String) null, (Map) null, this);
    }
}
