/*
 * Single-method interface for anything that supplies an untyped value on request.
 */
package app.glass;

public interface ValueProvider2 {

    public abstract Object get();
}
