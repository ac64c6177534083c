/*
 * A two-argument suspend lambda that yields the Boolean it was given. create copies the value into
 * a fresh instance for the framework's normal path. invoke builds its own instance but returns the
 * boxed value directly through hb0.a, without calling invokeSuspend. invokeSuspend returns the
 * stored flag.
 */
package com.appodeal.ads.services;

import app.glass.bu3;
import app.glass.dz2;
import app.glass.hb0;
import app.glass.ko8;
import app.glass.l41;
import app.glass.ml6;
import app.glass.ny7;

public final class BooleanSuspendLambda extends ny7 implements dz2 {
    public boolean flag;

    public BooleanSuspendLambda(l41 continuation) {
        // Arity 2 matches the two parameters of invoke: the Boolean value and the continuation.
        super(2, continuation);
    }

    @Override
    public final l41 create(Object bool, l41 continuation) {
        BooleanSuspendLambda pageResponseSessionLoadSuspendFunction = new BooleanSuspendLambda(continuation);
        // Unboxing means a null value throws NullPointerException here.
        pageResponseSessionLoadSuspendFunction.flag = ((Boolean) bool).booleanValue();
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueBoolean, Object continuationObject) {
        boolean value = (Boolean) valueBoolean;
        l41 continuation = (l41) continuationObject;
        // A chained assignment: bool receives the same value written to the new instance's flag.
        // For example, Boolean.TRUE gives true, and hb0.a(true) is returned.
        boolean bool = new BooleanSuspendLambda(continuation).flag = value;
        ko8 unit = ko8.a;
        bu3.f();
        ml6.b(unit);
        return hb0.a(bool);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean flag = this.flag;
        bu3.f();
        ml6.b(obj);
        return hb0.a(flag);
    }
}
