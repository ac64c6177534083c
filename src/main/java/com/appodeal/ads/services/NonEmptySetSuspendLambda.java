/*
 * A two-argument suspend lambda that reports whether a Set has any elements. create and invoke
 * each copy the Set into a new instance. invoke then calls invokeSuspend on that instance with
 * ko8.a, which returns the result boxed by hb0.a. An empty set gives false; a set holding one
 * element gives true.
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

public final class NonEmptySetSuspendLambda extends ny7 implements dz2 {
    public Object set;

    public NonEmptySetSuspendLambda(l41 continuation) {
        // Arity 2 matches invoke's two parameters: the Set and the continuation.
        super(2, continuation);
    }

    @Override
    public final l41 create(Object set, l41 continuation) {
        NonEmptySetSuspendLambda pageResponseSessionLoadSuspendFunction = new NonEmptySetSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.set = set;
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueSet, Object continuationObject) {
        Set value = (Set) valueSet;
        l41 continuation = (l41) continuationObject;
        NonEmptySetSuspendLambda lambda = new NonEmptySetSuspendLambda(continuation);
        lambda.set = value;
        return lambda.invokeSuspend(ko8.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A null set causes a NullPointerException at isEmpty, because no null check comes first.
        Collection collection = (Set) this.set;
        bu3.f();
        ml6.b(obj);
        // The result is negated, so the value is true only when the collection has at least one
        // element.
        return hb0.a(!collection.isEmpty());
    }
}
