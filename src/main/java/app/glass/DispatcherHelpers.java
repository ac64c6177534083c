/*
 * Static entry points that forward dispatcher lookup, and attaching a dispatcher to a context, to
 * DispatcherPlatform.
 */
package app.glass;

public abstract class DispatcherHelpers {

    public static final DispatcherHandle getDefault() {
        return DispatcherPlatform.getDefault();
    }

    public static final DispatchContext withDispatcher(DispatchContext context, DispatcherHandle dispatcher) {
        return DispatcherPlatform.withDispatcher(context, dispatcher);
    }
}
