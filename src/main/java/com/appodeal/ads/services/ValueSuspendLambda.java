/*
 * A two-argument suspend lambda that returns the Boolean it receives. create unboxes the value
 * into a new instance's flag. invoke boxes the value with hb0.a directly, without going through
 * invokeSuspend. invokeSuspend returns hb0.a of the stored flag, so both paths agree.
 */
package com.appodeal.ads.services;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ValueSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean flag;

    public ValueSuspendLambda(Continuation continuation) {
        // The arity of 2 passed to the superclass matches invoke's value and continuation
        // parameters.
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object bool, Continuation continuation) {
        ValueSuspendLambda pageResponseSessionLoadSuspendFunction = new ValueSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.flag = ((Boolean) bool).booleanValue();
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueBoolean, Object continuationObject) {
        boolean value = (Boolean) valueBoolean;
        Continuation completion = (Continuation) continuationObject;
        // Example: Boolean.TRUE sets the new instance's flag and bool to true, and hb0.a(true) is
        // returned.
        boolean bool = new ValueSuspendLambda(completion).flag = value;
        Unit unit = Unit.INSTANCE;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(unit);
        return Boxing.boxBoolean(bool);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean flag = this.flag;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        return Boxing.boxBoolean(flag);
    }
}
