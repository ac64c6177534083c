/*
 * A two-argument suspend lambda that yields the Boolean it was given. create copies the value into
 * a fresh instance for the framework's normal path. invoke builds its own instance but returns the
 * boxed value directly through hb0.a, without calling invokeSuspend. invokeSuspend returns the
 * stored flag.
 */
package com.appodeal.ads.services;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class BooleanSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean flag;

    public BooleanSuspendLambda(Continuation continuation) {
        // Arity 2 matches the two parameters of invoke: the Boolean value and the continuation.
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object bool, Continuation continuation) {
        BooleanSuspendLambda pageResponseSessionLoadSuspendFunction = new BooleanSuspendLambda(continuation);
        // Unboxing means a null value throws NullPointerException here.
        pageResponseSessionLoadSuspendFunction.flag = ((Boolean) bool).booleanValue();
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueBoolean, Object continuationObject) {
        boolean value = (Boolean) valueBoolean;
        Continuation continuation = (Continuation) continuationObject;
        // A chained assignment: bool receives the same value written to the new instance's flag.
        // For example, Boolean.TRUE gives true, and hb0.a(true) is returned.
        boolean bool = new BooleanSuspendLambda(continuation).flag = value;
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
