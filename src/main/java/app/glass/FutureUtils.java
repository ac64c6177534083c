/*
 * Guava's Futures under the name the OMID script engine uses: addCallback delivers a future's
 * outcome on an executor, failedFuture is an already failed future.
 */
package app.glass;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class FutureUtils {
    private FutureUtils() {
    }

    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        Futures.addCallback(future, callback, executor);
    }

    public static <V> ListenableFuture<V> failedFuture(Throwable throwable) {
        return Futures.immediateFailedFuture(throwable);
    }
}
