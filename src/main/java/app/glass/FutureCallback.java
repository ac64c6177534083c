/*
 * Guava's FutureCallback under the name the OMID script engine's result callback implements.
 */
package app.glass;

public interface FutureCallback<V> extends com.google.common.util.concurrent.FutureCallback<V> {
}
