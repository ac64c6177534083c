/*
 * A two-argument suspend lambda whose result is true when the given Set has elements. create and
 * invoke each store the Set in a new instance. invoke then calls invokeSuspend with ko8.a to
 * compute the result at once. So an empty set gives hb0.a(false) and a set holding one item gives
 * hb0.a(true).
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

public final class SetEmptinessSuspendLambda extends ny7 implements dz2 {
    public Object set;

    public SetEmptinessSuspendLambda(l41 continuation) {
        // Arity 2 matches invoke's two parameters: the Set and the continuation.
        super(2, continuation);
    }

    @Override
    public final l41 create(Object set, l41 continuation) {
        SetEmptinessSuspendLambda pageResponseSessionLoadSuspendFunction = new SetEmptinessSuspendLambda(continuation);
        pageResponseSessionLoadSuspendFunction.set = set;
        return pageResponseSessionLoadSuspendFunction;
    }

    @Override
    public final Object invoke(Object valueSet, Object continuationObject) {
        // Any non-Set argument fails this cast with ClassCastException before any instance is
        // built.
        Set value = (Set) valueSet;
        l41 completion = (l41) continuationObject;
        SetEmptinessSuspendLambda lambda = new SetEmptinessSuspendLambda(completion);
        lambda.set = value;
        return lambda.invokeSuspend(ko8.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Collection collection = (Set) this.set;
        bu3.f();
        ml6.b(obj);
        // isEmpty is negated, so the value is true only when there are elements, and a null set
        // throws NullPointerException.
        return hb0.a(!collection.isEmpty());
    }
}
