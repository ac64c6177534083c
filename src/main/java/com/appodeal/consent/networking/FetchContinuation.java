/*
 * Keeps the three saved values and resume point of DebugSettingsSource.fetch between suspensions;
 * invokeSuspend stores the incoming result and re-enters fetch with this object.
 */
package com.appodeal.consent.networking;

import glass.ContinuationImpl;
import glass.IntrinsicsKt;
import app.glass.ResultUtils;

/** Suspension state of {@link DebugSettingsSource#fetch}. */
public final class FetchContinuation extends ContinuationImpl {
    public Object firstSaved;
    public Object secondSaved;
    public Object thirdSaved;
    public Object result;
    public int label;

    public FetchContinuation(ContinuationImpl continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = DebugSettingsSource.fetch(null, null, null, this);
        // A suspended marker is passed back untouched; any finished outcome is boxed.
        return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : ResultUtils.box(outcome);
    }
}
