/*
 * Keeps the saved values and resume point of DebugSettingsSource.resolve between suspensions;
 * invokeSuspend stores the incoming result and re-enters resolve with this object.
 */
package com.appodeal.consent.networking;

import glass.ContinuationImpl;
import glass.IntrinsicsKt;
import app.glass.ResultUtils;

/** Suspension state of {@link DebugSettingsSource#resolve}. */
public final class ResolveContinuation extends ContinuationImpl {
    public Object firstSaved;
    public Object secondSaved;
    public Object result;
    public int label;

    public ResolveContinuation(ContinuationImpl continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = DebugSettingsSource.resolve(null, this);
        // A suspended marker is passed back untouched; any finished outcome is boxed before
        // returning.
        return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : ResultUtils.box(outcome);
    }
}
