/*
 * Builds ResultDeferred sinks: empty, optionally tied to a Job, or already completed with a value.
 * resumeWith passes a result object to resumeWithValue, or to resumeWithException when ResultUtils
 * finds an exception in it, and returns whatever the sink reports.
 */
package app.glass;

import kotlin.Result;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

public abstract class CompletableUtilsKt {
    public static final CompletableDeferred createDeferred(Job job) {
        return CompletableDeferredKt.CompletableDeferred(job);
    }

    public static CompletableDeferred createDeferred$default(Job job, int i, Object obj) {
        // Bit 0 of the mask means the job argument was omitted, so null is passed instead.
        return createDeferred((i & 1) != 0 ? null : job);
    }

    public static final CompletableDeferred createCompleted(Object obj) {
        // Built with no job and completed with the value before being returned.
        CompletableDeferred completableDeferred = CompletableDeferredKt.CompletableDeferred((Job) null);
        completableDeferred.complete(obj);
        return completableDeferred;
    }

    public static final boolean resumeWith(CompletableDeferred resultSink, Object obj) {
        Throwable exceptionOrNull = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
        if (exceptionOrNull == null) {
            return resultSink.complete(obj);
        }
        return resultSink.completeExceptionally(exceptionOrNull);
    }
}
