/*
 * One traffic sample of a tunnel: byte totals and rates. Java reads the fields (rx, tx, rxRate,
 * txRate); Kotlin reads the same values under the names TrafficSample callers use (rxBytes,
 * txBytes, rxTotal, txTotal, rxBytesPerSec, txBytesPerSec).
 */
package app.glass;

public final class TrafficTotals {
    public final long rx;
    public final long tx;
    public final double rxRate;
    public final double txRate;

    public TrafficTotals(long rx, long tx, double rxRate, double txRate) {
        this.rx = rx;
        this.tx = tx;
        this.rxRate = rxRate;
        this.txRate = txRate;
    }

    public long getRxBytes() { return rx; }
    public long getTxBytes() { return tx; }
    public long getRxTotal() { return rx; }
    public long getTxTotal() { return tx; }
    public double getRxBytesPerSec() { return rxRate; }
    public double getTxBytesPerSec() { return txRate; }
}
