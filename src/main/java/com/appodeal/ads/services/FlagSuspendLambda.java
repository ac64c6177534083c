/*
 * A two-argument suspend lambda that yields the Boolean given to it. create unboxes the value into
 * a fresh instance's flag. invoke skips invokeSuspend and returns hb0.a of the value.
 * invokeSuspend returns the stored flag, so the two paths give the same answer.
 */
package com.appodeal.ads.services;

import app.glass.bu3;
import app.glass.dz2;
import app.glass.hb0;
import app.glass.ko8;
import app.glass.l41;
import app.glass.ml6;
import app.glass.ny7;

public final class FlagSuspendLambda extends ny7 implements dz2 {
    public boolean flag;

    public FlagSuspendLambda(l41 continuation) {
        super(2, continuation);
    }

    @Override
    public final l41 create(Object bool, l41 continuation) {
        // A new instance per call keeps each invocation's flag separate from every other.
        FlagSuspendLambda pageResponseSessionLoadSuspendFunction = new FlagSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.flag = ((Boolean) bool).booleanValue();
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueBoolean, Object continuationObject) {
        boolean value = (Boolean) valueBoolean;
        l41 continuation = (l41) continuationObject;
        // bool and the new instance's flag hold the same value; passing Boolean.FALSE returns
        // hb0.a(false).
        boolean bool = new FlagSuspendLambda(continuation).flag = value;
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
