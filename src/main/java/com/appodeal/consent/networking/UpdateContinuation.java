/*
 * Holds the state of ConsentRequestSource.requestConsentInfo across suspensions, including the
 * app, device and consent request info it works with, and resumes that method on the source it was
 * created for.
 */
package com.appodeal.consent.networking;

import glass.ContinuationImpl;

/** Suspension state of {@link ConsentRequestSource#requestConsentInfo}. */
public final class UpdateContinuation extends ContinuationImpl {
    public Object firstSaved;
    public Object secondSaved;
    public Object thirdSaved;
    public AppRequestInfo appRequestInfo;
    public Object fourthSaved;
    public Object fifthSaved;
    public Object sixthSaved;
    public Object seventhSaved;
    public Object eighthSaved;
    public DeviceInfo deviceInfo;
    public ConsentRequestInfo consentRequestInfo;
    public Object suspendResult;
    public int labelState;
    public final ConsentRequestSource source;

    public UpdateContinuation(ConsentRequestSource consentRequestSource, ContinuationImpl continuation) {
        super(continuation);
        this.source = consentRequestSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.suspendResult = obj;
        this.labelState |= Integer.MIN_VALUE;
        // Unlike most continuations here, the result of requestConsentInfo is returned as is,
        // without boxing.
        return source.requestConsentInfo(this);
    }
}
