/*
 * Snapshot type that a SnapshotProvider hands out; no member of it is called.
 */
package app.glass;

public class GaugeAnimation {
}
