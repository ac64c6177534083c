/*
 * Java access to kotlin.Result values as the consent debug code holds them: a plain Object that is
 * either the success value itself or a Result.Failure (the form ResultKt.createFailure returns).
 */
package app.glass;

import kotlin.Result;

public final class ResultUtils {
    public static final Companion Companion = new Companion();

    private ResultUtils() {
    }

    public static Object wrap(Object value) {
        return value;
    }

    public static Object box(Object value) {
        return ResultBox.boxResult(value);
    }

    public static boolean isFailure(Object result) {
        return result instanceof Result.Failure;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
