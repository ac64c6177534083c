/*
 * Stand-in for the Appodeal SDK's Result helpers: the raw kotlin.Result values of a success and of
 * a failure.
 */
package com.appodeal.ads.ext;

import kotlin.ResultKt;

public final class ResultExtKt {
    private ResultExtKt() {
    }

    public static Object asSuccess(Object value) {
        return value;
    }

    public static Object asFailure(Throwable error) {
        return ResultKt.createFailure(error);
    }
}
