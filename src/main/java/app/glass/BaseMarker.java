/*
 * Empty abstract base type; subclasses share only the type itself.
 */
package app.glass;

public interface BaseMarker {
}
