/*
 * Resumes Repository.validateInAppPurchase after a suspension. It stores the result, sets the flag
 * bit on labelState and calls validateInAppPurchase again with three nulls and itself. The return
 * value is passed back as-is. The purchase and validateCallback fields are typed slots for the
 * InAppPurchase and its InAppPurchaseValidateCallback.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.inapp.InAppPurchase;
import com.appodeal.ads.inapp.InAppPurchaseValidateCallback;

import app.glass.m41;

public final class InAppPurchaseContinuation extends m41 {
    public Object firstArg;
    public int labelState;
    public final Repository repository;
    public Object result;
    public InAppPurchase purchase;
    public InAppPurchaseValidateCallback validateCallback;

    public InAppPurchaseContinuation(Repository repository, m41 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the state machine as resumed through this continuation
        this.labelState |= Integer.MIN_VALUE;
        // There is no bu3.f() comparison here, unlike the initializer continuations.
        return this.repository.validateInAppPurchase(null, null, null, this);
    }
}
