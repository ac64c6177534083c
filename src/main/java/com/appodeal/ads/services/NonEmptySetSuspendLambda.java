/*
 * A two-argument suspend lambda that reports whether a Set has any elements. create and invoke
 * each copy the Set into a new instance. invoke then calls invokeSuspend on that instance with
 * ko8.a, which returns the result boxed by hb0.a. An empty set gives false; a set holding one
 * element gives true.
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

public final class NonEmptySetSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object set;

    public NonEmptySetSuspendLambda(Continuation continuation) {
        // Arity 2 matches invoke's two parameters: the Set and the continuation.
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object set, Continuation continuation) {
        NonEmptySetSuspendLambda pageResponseSessionLoadSuspendFunction = new NonEmptySetSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.set = set;
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueSet, Object continuationObject) {
        Set value = (Set) valueSet;
        Continuation continuation = (Continuation) continuationObject;
        NonEmptySetSuspendLambda lambda = new NonEmptySetSuspendLambda(continuation);
        lambda.set = value;
        return lambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A null set causes a NullPointerException at isEmpty, because no null check comes first.
        Collection collection = (Set) this.set;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // The result is negated, so the value is true only when the collection has at least one
        // element.
        return Boxing.boxBoolean(!collection.isEmpty());
    }
}
