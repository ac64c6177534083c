/*
 * Platform side of DispatcherHelpers: one shared default dispatcher, and attaching a dispatcher to
 * a context by deriving a new DispatchContext from it (the given context is not changed).
 */
package app.glass;

public abstract class DispatcherPlatform {
    private static final DispatcherHandle DEFAULT = new DispatcherHandle() {
    };

    public static DispatcherHandle getDefault() {
        return DEFAULT;
    }

    public static DispatchContext withDispatcher(DispatchContext context, DispatcherHandle dispatcher) {
        return new DispatchContext(context, dispatcher);
    }
}
