/*
 * Hands out a new, empty ThreadLocal on every call.
 */
package app.glass;

public abstract class ThreadLocalFactory {

    public static final ThreadLocal createThreadLocal(ThreadLocalKey key) {
        return new ThreadLocal();
    }
}
