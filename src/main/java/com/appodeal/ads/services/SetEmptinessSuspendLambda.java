/*
 * A two-argument suspend lambda whose result is true when the given Set has elements. create and
 * invoke each store the Set in a new instance. invoke then calls invokeSuspend with ko8.a to
 * compute the result at once. So an empty set gives hb0.a(false) and a set holding one item gives
 * hb0.a(true).
 */
package com.appodeal.ads.services;

import java.util.Collection;
import java.util.Set;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SetEmptinessSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object set;

    public SetEmptinessSuspendLambda(Continuation continuation) {
        // Arity 2 matches invoke's two parameters: the Set and the continuation.
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object set, Continuation continuation) {
        SetEmptinessSuspendLambda pageResponseSessionLoadSuspendFunction = new SetEmptinessSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.set = set;
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueSet, Object continuationObject) {
        // Any non-Set argument fails this cast with ClassCastException before any instance is
        // built.
        Set value = (Set) valueSet;
        Continuation completion = (Continuation) continuationObject;
        SetEmptinessSuspendLambda lambda = new SetEmptinessSuspendLambda(completion);
        lambda.set = value;
        return lambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Collection collection = (Set) this.set;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // isEmpty is negated, so the value is true only when there are elements, and a null set
        // throws NullPointerException.
        return Boxing.boxBoolean(!collection.isEmpty());
    }
}
