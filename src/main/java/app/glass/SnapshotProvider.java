/*
 * Contract for any type that can hand out a GaugeAnimation snapshot on request.
 */
package app.glass;

public interface SnapshotProvider {
   GaugeAnimation getSnapshot();
}
