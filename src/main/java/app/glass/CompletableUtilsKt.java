/*
 * Builds ResultDeferred sinks: empty, optionally tied to a Job, or already completed with a value.
 * resumeWith passes a result object to resumeWithValue, or to resumeWithException when ResultUtils
 * finds an exception in it, and returns whatever the sink reports.
 */
package app.glass;

public abstract class CompletableUtilsKt {
    public static final ResultSink createDeferred(Job job) {
        return new ResultDeferred(job);
    }

    public static ResultSink createDeferred$default(Job job, int i, Object obj) {
        // Bit 0 of the mask means the job argument was omitted, so null is passed instead.
        return createDeferred((i & 1) != 0 ? null : job);
    }

    public static final ResultSink createCompleted(Object obj) {
        // Built with no job and completed with the value before being returned.
        ResultDeferred completableDeferred = new ResultDeferred((Job) null);
        completableDeferred.resumeWithValue(obj);
        return completableDeferred;
    }

    public static final boolean resumeWith(ResultSink resultSink, Object obj) {
        Throwable exceptionOrNull = ResultUtils.exceptionOrNull(obj);
        if (exceptionOrNull == null) {
            return resultSink.resumeWithValue(obj);
        }
        return resultSink.resumeWithException(exceptionOrNull);
    }
}
