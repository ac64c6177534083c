/*
 * Stand-in for the Appodeal SDK's service Repository. There is no Appodeal server: a request
 * answers with an empty map, a service call and a purchase validation do nothing.
 */
package com.appodeal.ads.services;

import android.content.Context;

import com.appodeal.ads.inapp.InAppPurchase;
import com.appodeal.ads.inapp.InAppPurchaseValidateCallback;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class Repository {
    public Object request(String service, String event, Map<String, Object> params, Continuation<?> continuation) {
        return Collections.emptyMap();
    }

    public Object callService(String service, Continuation<?> continuation) {
        return Unit.INSTANCE;
    }

    public Object validateInAppPurchase(Context context, InAppPurchase purchase,
            InAppPurchaseValidateCallback callback, Continuation<?> continuation) {
        return Unit.INSTANCE;
    }
}
