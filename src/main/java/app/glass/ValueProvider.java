/*
 * Supplies a value for a given Scope; StaticValueHolder is the implementation that ignores the
 * scope.
 */
package app.glass;

public interface ValueProvider {
    Object provide(Scope scope);
}
