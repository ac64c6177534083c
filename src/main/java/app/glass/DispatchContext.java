/*
 * Immutable context link: the context it was derived from (null for a root) and the dispatcher
 * attached to it.
 */
package app.glass;

public final class DispatchContext {
    public final DispatchContext parent;
    public final DispatcherHandle dispatcher;

    public DispatchContext(DispatchContext parent, DispatcherHandle dispatcher) {
        this.parent = parent;
        this.dispatcher = dispatcher;
    }
}
