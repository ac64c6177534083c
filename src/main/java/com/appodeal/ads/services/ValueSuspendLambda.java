/*
 * A two-argument suspend lambda that returns the Boolean it receives. create unboxes the value
 * into a new instance's flag. invoke boxes the value with hb0.a directly, without going through
 * invokeSuspend. invokeSuspend returns hb0.a of the stored flag, so both paths agree.
 */
package com.appodeal.ads.services;

import app.glass.bu3;
import app.glass.dz2;
import app.glass.hb0;
import app.glass.ko8;
import app.glass.l41;
import app.glass.ml6;
import app.glass.ny7;

public final class ValueSuspendLambda extends ny7 implements dz2 {
    public boolean flag;

    public ValueSuspendLambda(l41 continuation) {
        // The arity of 2 passed to the superclass matches invoke's value and continuation
        // parameters.
        super(2, continuation);
    }

    @Override
    public final l41 create(Object bool, l41 continuation) {
        ValueSuspendLambda pageResponseSessionLoadSuspendFunction = new ValueSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.flag = ((Boolean) bool).booleanValue();
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueBoolean, Object continuationObject) {
        boolean value = (Boolean) valueBoolean;
        l41 completion = (l41) continuationObject;
        // Example: Boolean.TRUE sets the new instance's flag and bool to true, and hb0.a(true) is
        // returned.
        boolean bool = new ValueSuspendLambda(completion).flag = value;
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
