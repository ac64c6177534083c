/*
 * Links the consent form load-success listener to a coroutine that is waiting for the form. When a
 * form arrives, the stored continuation is resumed with the form wrapped by ResultExtKt.asSuccess,
 * then ll6.a, then ll6.b.
 */
package com.appodeal.ads.regulator.usecases;

import com.appodeal.ads.ext.ResultExtKt;
import com.appodeal.consent.ConsentForm;
import com.appodeal.consent.OnConsentFormLoadSuccessListener;

import app.glass.kg0;
import app.glass.ll6;
import app.glass.zt3;

public final class ConsentFormLoadSuccessCallback implements OnConsentFormLoadSuccessListener {
    /**
     * The continuation supplied at construction; every load-success event resumes this same
     * object.
     */
    public final kg0 continuation;

    public ConsentFormLoadSuccessCallback(kg0 cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        zt3.h(consentForm, "form");
        kg0 cancellableContinuation = this.continuation;
        ll6.a companion = ll6.b;
        // The form is wrapped in the same layers that ConsentFormLoadFailureCallback uses for
        // errors, so the waiting code gets one result shape for both outcomes.
        cancellableContinuation.resumeWith(ll6.b(ll6.a(ResultExtKt.asSuccess(consentForm))));
    }
}
