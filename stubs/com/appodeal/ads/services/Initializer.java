/*
 * Stand-in for the Appodeal SDK's service Initializer. No service module is present here, so
 * pre-initializing and initializing one fail with that reason, as raw kotlin.Result values.
 */
package com.appodeal.ads.services;

import android.content.Context;

import com.appodeal.ads.modules.common.internal.service.Service;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class Initializer {
    public Object preInitialize_0E7RQCE(Context context, Service service, Continuation<?> continuation) {
        return ResultKt.createFailure(new IllegalStateException("No Appodeal service module"));
    }

    public Object initialize_0E7RQCE(Context context, Service service, Continuation<?> continuation) {
        return ResultKt.createFailure(new IllegalStateException("No Appodeal service module"));
    }
}
