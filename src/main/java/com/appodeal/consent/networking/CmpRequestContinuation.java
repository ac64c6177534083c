/*
 * Holds the saved values, savedText and attempt count of PrivacyFormPreloader.preloadPrivacyForm
 * across suspensions, and resumes that method on the preloader it was created for.
 */
package com.appodeal.consent.networking;

import glass.ContinuationImpl;
import glass.IntrinsicsKt;
import app.glass.ResultUtils;

/** Suspension state of {@link PrivacyFormPreloader#preloadPrivacyForm}. */
public final class CmpRequestContinuation extends ContinuationImpl {
    public Object firstSaved;
    public Object secondSaved;
    public Object thirdSaved;
    public Object fourthSaved;
    public Object fifthSaved;
    public Object sixthSaved;
    public String savedText;
    public int attempt;
    public Object result;
    public int label;
    public final PrivacyFormPreloader requestSender;

    public CmpRequestContinuation(PrivacyFormPreloader privacyFormPreloader, ContinuationImpl continuation) {
        super(continuation);
        this.requestSender = privacyFormPreloader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = requestSender.preloadPrivacyForm(null, null, null, null, this);
        // A suspended marker goes back untouched so the caller knows the work is still pending;
        // any finished outcome is boxed.
        return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : ResultUtils.box(outcome);
    }
}
