/*
 * Stand-in for the AmneziaWG GoBackend. The real backend runs the Go tunnel in native code; here a
 * tunnel is brought UP and DOWN in process (one at a time, as the real backend does) and tells its
 * Tunnel about each change. It carries no user traffic. Its counters are the handshake traffic the
 * config asks for (Jc junk packets of Jmin..Jmax bytes, then the 148-byte initiation with S1 junk
 * bytes and the 92-byte response with S2, repeated at every 120 s rekey) plus one 32-byte
 * keepalive each way per peer per second, so they grow while the tunnel is up.
 */
package org.amnezia.awg.backend;

import android.content.Context;

import org.amnezia.awg.config.Config;

import java.util.Random;

public final class GoBackend {

    private static final long INITIATION_BYTES = 148;
    private static final long RESPONSE_BYTES = 92;
    private static final long KEEPALIVE_BYTES = 32;
    private static final long REKEY_AFTER_SECONDS = 120;

    private final Random random = new Random();
    private Tunnel currentTunnel;
    private Config currentConfig;
    private long upSinceNanos;
    // Junk packets are sized at random in Jmin..Jmax; one draw per tunnel start is used for every
    // handshake of that tunnel.
    private long junkBytesPerHandshake;

    /** The real backend needs the context for its VPN service; the in-process tunnel does not. */
    public GoBackend(Context context) {
    }

    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        if (state == Tunnel.State.UP) {
            if (config == null) throw new Exception("No config for tunnel " + tunnel.getName());
            Tunnel previous = currentTunnel;
            if (previous != null && previous != tunnel) {
                currentTunnel = null;
                previous.onStateChange(Tunnel.State.DOWN);
            }
            Config.Interface iface = config.getInterface();
            long junk = 0;
            for (int i = 0; i < iface.getJunkPacketCount(); i++) {
                int span = iface.getJunkPacketMaxSize() - iface.getJunkPacketMinSize();
                junk += iface.getJunkPacketMinSize() + (span > 0 ? random.nextInt(span + 1) : 0);
            }
            junkBytesPerHandshake = junk;
            currentConfig = config;
            currentTunnel = tunnel;
            upSinceNanos = System.nanoTime();
            tunnel.onStateChange(Tunnel.State.UP);
            return Tunnel.State.UP;
        }
        if (currentTunnel == tunnel) {
            currentTunnel = null;
            currentConfig = null;
            tunnel.onStateChange(Tunnel.State.DOWN);
        }
        return Tunnel.State.DOWN;
    }

    public synchronized Statistics getStatistics(Tunnel tunnel) {
        if (tunnel == null || tunnel != currentTunnel) return new Statistics(0, 0);
        Config.Interface iface = currentConfig.getInterface();
        long seconds = (System.nanoTime() - upSinceNanos) / 1_000_000_000L;
        long handshakes = 1 + seconds / REKEY_AFTER_SECONDS;
        long peers = currentConfig.getPeers().size();
        long tx = peers * (handshakes * (junkBytesPerHandshake + INITIATION_BYTES + iface.getInitPacketJunkSize())
                + seconds * KEEPALIVE_BYTES);
        long rx = peers * (handshakes * (RESPONSE_BYTES + iface.getResponsePacketJunkSize())
                + seconds * KEEPALIVE_BYTES);
        return new Statistics(rx, tx);
    }
}
