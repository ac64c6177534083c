/*
 * Writes consent messages to Android's log under one tag, shortening long text and appending the
 * calling thread; logDefault maps a bit mask onto the throwable and level that log receives.
 */
package com.appodeal.consent.logger;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Writes consent log messages with the current thread appended. */
public abstract class ConsentLogger {

    private static final String TAG = "ConsentManager";

    private static final int MAX_LOG_LENGTH = 200;
    private static final int MESSAGE_HEAD = 100;
    private static final int MESSAGE_TAIL = 20;

    /**
     * Logs {@code message} (shortened if very long) with the current thread appended.
     *
     * @param level one of android.util.Log's INFO (4), WARN (5), ERROR (6); other values log nothing
     */
    public static void log(String message, Throwable throwable, int level) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Messages over 200 characters keep the first 100 and last 20 around "...", e.g. a
        // 250-character message becomes 123 characters.
        String shortenedMessage = message.length() > MAX_LOG_LENGTH
                ? StringsKt.take(message, MESSAGE_HEAD) + "..." + StringsKt.takeLast(message, MESSAGE_TAIL)
                : message;
        // The thread is appended through its toString, naming the thread that made the call.
        String entry = shortenedMessage + ", thread " + Thread.currentThread();
        if (level == 4) {
            Log.i(TAG, entry, throwable);
        } else if (level == 5) {
            Log.w(TAG, entry, throwable);
        } else if (level == 6) {
            Log.e(TAG, entry, throwable);
        }
    }

    // The Kotlin callers' short forms: no throwable logs at WARN, and logDefault uses mask 2
    public static void log(String message) {
        log(message, null, 5);
    }

    public static void log(String message, Throwable throwable) {
        log(message, throwable, 5);
    }

    public static void logDefault(String message) {
        logDefault(message, null, 2);
    }

    /**
     * Calls {@link #log} with defaults chosen by {@code mask}: bit 2 drops the throwable,
     * bit 4 uses level 3, otherwise level 5 is used.
     */
    public static void logDefault(String message, Throwable throwable, int mask) {
        // Example: mask 2 drops the throwable and, with bit 4 clear, logs at level 5 through
        // Log.w.
        log(message, (mask & 2) != 0 ? null : throwable, (mask & 4) != 0 ? 3 : 5);
    }
}
