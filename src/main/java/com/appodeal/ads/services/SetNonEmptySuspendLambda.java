/*
 * A two-argument suspend lambda that tests whether a Set is non-empty. create stores the Set in a
 * fresh instance. invoke builds an instance, sets the Set, and calls invokeSuspend on it with
 * ko8.a. invokeSuspend returns hb0.a(true) when the Set has elements and hb0.a(false) when it is
 * empty.
 */
package com.appodeal.ads.services;

import java.util.Collection;
import java.util.Set;

import app.glass.bu3;
import app.glass.dz2;
import app.glass.hb0;
import app.glass.ko8;
import app.glass.l41;
import app.glass.ml6;
import app.glass.ny7;

public final class SetNonEmptySuspendLambda extends ny7 implements dz2 {
    public Object set;

    public SetNonEmptySuspendLambda(l41 continuation) {
        // Arity 2 matches invoke's pair of parameters: the Set and the continuation.
        super(2, continuation);
    }

    @Override
    public final l41 create(Object set, l41 completion) {
        SetNonEmptySuspendLambda pageResponseSessionLoadSuspendFunction = new SetNonEmptySuspendLambda(completion);
        pageResponseSessionLoadSuspendFunction.set = set;
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueSet, Object continuationObject) {
        Set value = (Set) valueSet;
        l41 continuation = (l41) continuationObject;
        SetNonEmptySuspendLambda lambda = new SetNonEmptySuspendLambda(continuation);
        lambda.set = value;
        // The result of invokeSuspend is returned directly, so this call completes without
        // suspending.
        return lambda.invokeSuspend(ko8.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The cast to Set throws ClassCastException for other types, and a null set throws
        // NullPointerException at isEmpty.
        Collection collection = (Set) this.set;
        bu3.f();
        ml6.b(obj);
        return hb0.a(!collection.isEmpty());
    }
}
