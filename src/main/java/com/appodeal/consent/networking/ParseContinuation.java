/*
 * Holds the cache, two JSON objects, the vendor array, the current vendor and five integer
 * counters of ConsentRequestHelper.collectConsentJson while it is suspended.
 */
package com.appodeal.consent.networking;

import glass.ContinuationImpl;

import com.appodeal.consent.cache.CachedVendor;
import com.appodeal.consent.cache.ConsentCache;

import org.json.JSONException;
import org.json.JSONObject;

/** Suspension state of {@link ConsentRequestHelper#collectConsentJson}. */
public final class ParseContinuation extends ContinuationImpl {
    public ConsentCache cacheStore;
    public JSONObject firstJson;
    public JSONObject secondJson;
    public CachedVendor[] vendors;
    public Object parseResult;
    public CachedVendor currentVendor;
    public int firstInt;
    public int secondInt;
    public int thirdInt;
    public int fourthInt;
    public int fifthInt;
    public Object suspendResult;
    public int labelState;

    public ParseContinuation(ContinuationImpl continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.suspendResult = obj;
        this.labelState |= Integer.MIN_VALUE;
        // Returns whatever collectConsentJson gives without boxing, and lets its JSONException
        // propagate to the caller.
        return ConsentRequestHelper.collectConsentJson(null, this);
    }
}
