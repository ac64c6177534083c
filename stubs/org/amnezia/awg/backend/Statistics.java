/*
 * Stand-in for the AmneziaWG Statistics: byte totals of a tunnel, summed over its peers.
 */
package org.amnezia.awg.backend;

public class Statistics {

    private final long rx;
    private final long tx;

    Statistics(long rx, long tx) {
        this.rx = rx;
        this.tx = tx;
    }

    public long totalRx() {
        return rx;
    }

    public long totalTx() {
        return tx;
    }
}
