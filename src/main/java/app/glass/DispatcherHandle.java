/*
 * Empty type that stands for a dispatcher which DispatcherHelpers looks up and attaches to a
 * DispatchContext; it declares no members.
 */
package app.glass;

public interface DispatcherHandle {
}
