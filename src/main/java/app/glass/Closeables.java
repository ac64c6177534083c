/*
 * Closes a resource after a block of work. With no pending error, a failure from close propagates;
 * with one, the close failure is attached to it through StubUtils.addSuppressed and swallowed. A
 * null resource is ignored.
 */
package app.glass;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public abstract class Closeables {
    public static final void closeFinally(Closeable closeable, Throwable th) {
        try {
            if (closeable != null) {
                if (th == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                    return;
                } catch (Throwable th2) {
                    ExceptionsKt.addSuppressed(th, th2);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever close threw, checked or not, as the same object.
            throw sneakyRethrow(thrown);
        }
    }

    // Rethrows checked exceptions from close() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
