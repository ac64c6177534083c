/*
 * Hands out a new, empty ThreadLocal on every call.
 */
package app.glass;

import kotlinx.coroutines.internal.Symbol;

public abstract class ThreadLocalFactory {

    public static final ThreadLocal createThreadLocal(Symbol key) {
        return new ThreadLocal();
    }
}
