/*
 * Stand-in for the Appodeal SDK's UseCase: a suspending job, execute(continuation) returns its
 * result or the suspension marker.
 */
package com.appodeal.ads.networking.usecases;

import kotlin.coroutines.Continuation;

public interface UseCase {
    Object execute(Continuation<?> continuation);
}
