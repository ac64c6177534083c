/*
 * Suspend block that runs resolveDebugSettings for a captured context and returns the resulting
 * mode or null. It never suspends: invokeSuspend rethrows a failed incoming result, then calls the
 * resolver directly.
 */
package com.appodeal.consent.networking;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

import com.appodeal.consent.debug.DebugResolver;

/** Suspend block that resolves the debug settings for {@link #context}. */
public final class DebugSettingsLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public DebugSettingsLambda(Context context, Continuation continuation) {
        // Arity 2 matches invoke's two arguments, the scope and the continuation.
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance bound to the same context.
        return new DebugSettingsLambda(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DebugSettingsLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        return DebugResolver.resolveDebugSettings(this.context);
    }
}
