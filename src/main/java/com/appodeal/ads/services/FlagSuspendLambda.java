/*
 * A two-argument suspend lambda that yields the Boolean given to it. create unboxes the value into
 * a fresh instance's flag. invoke skips invokeSuspend and returns hb0.a of the value.
 * invokeSuspend returns the stored flag, so the two paths give the same answer.
 */
package com.appodeal.ads.services;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class FlagSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean flag;

    public FlagSuspendLambda(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object bool, Continuation continuation) {
        // A new instance per call keeps each invocation's flag separate from every other.
        FlagSuspendLambda pageResponseSessionLoadSuspendFunction = new FlagSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.flag = ((Boolean) bool).booleanValue();
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueBoolean, Object continuationObject) {
        boolean value = (Boolean) valueBoolean;
        Continuation continuation = (Continuation) continuationObject;
        // bool and the new instance's flag hold the same value; passing Boolean.FALSE returns
        // hb0.a(false).
        boolean bool = new FlagSuspendLambda(continuation).flag = value;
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
