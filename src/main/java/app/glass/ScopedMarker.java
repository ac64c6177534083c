/*
 * Marker interface that adds no members to BaseMarker.
 */
package app.glass;

public interface ScopedMarker extends BaseMarker {
}
