/*
 * Single-method supplier of an untyped Object, which callers must cast themselves.
 */
package app.glass;

public interface ObjectSupplier {
    Object get();
}
