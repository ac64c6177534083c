/*
 * A two-argument suspend lambda that tests whether a Set is non-empty. create stores the Set in a
 * fresh instance. invoke builds an instance, sets the Set, and calls invokeSuspend on it with
 * ko8.a. invokeSuspend returns hb0.a(true) when the Set has elements and hb0.a(false) when it is
 * empty.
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

public final class SetNonEmptySuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object set;

    public SetNonEmptySuspendLambda(Continuation continuation) {
        // Arity 2 matches invoke's pair of parameters: the Set and the continuation.
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object set, Continuation completion) {
        SetNonEmptySuspendLambda pageResponseSessionLoadSuspendFunction = new SetNonEmptySuspendLambda(completion);
        pageResponseSessionLoadSuspendFunction.set = set;
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueSet, Object continuationObject) {
        Set value = (Set) valueSet;
        Continuation continuation = (Continuation) continuationObject;
        SetNonEmptySuspendLambda lambda = new SetNonEmptySuspendLambda(continuation);
        lambda.set = value;
        // The result of invokeSuspend is returned directly, so this call completes without
        // suspending.
        return lambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The cast to Set throws ClassCastException for other types, and a null set throws
        // NullPointerException at isEmpty.
        Collection collection = (Set) this.set;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        return Boxing.boxBoolean(!collection.isEmpty());
    }
}
