/*
 * Stand-in for the OpenVPN engine's tunnel service. The real engine runs a native OpenVPN process;
 * here the tunnel is a thread in this process that walks through the engine's connect states
 * (generate config, wait, auth, get config, assign IP, connected) and then reports byte counts:
 * the only traffic it carries is one keepalive ping each way per second. Like OpenVPN it refuses to
 * start without a CA. The bound Binder stops the tunnel, which reports the disconnected state.
 * Only one tunnel runs at a time; a new start replaces the old one.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    // Pause between connect states, so listeners see each one as a separate step.
    private static final long STEP_MS = 100;
    private static final long BYTE_COUNT_INTERVAL_MS = 1000;
    // Size of an OpenVPN keepalive ping on the wire (UDP payload with its data-channel header).
    private static final long PING_BYTES = 41;

    private static final Object LOCK = new Object();
    private static TunnelThread running;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return stopTunnel();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static void startTunnel(VpnProfile profile) {
        synchronized (LOCK) {
            TunnelThread t = new TunnelThread(profile);
            // The replaced thread sees it is no longer current and stops reporting.
            if (running != null) running.interrupt();
            running = t;
            t.start();
        }
    }

    static boolean stopTunnel() {
        synchronized (LOCK) {
            TunnelThread t = running;
            if (t == null) return false;
            running = null;
            t.interrupt();
            VpnStatus.updateStateString("NOPROCESS", "No process running.", ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    }

    private static final class TunnelThread extends Thread {
        private final VpnProfile profile;

        TunnelThread(VpnProfile profile) {
            super("openvpn-tunnel");
            this.profile = profile;
            setDaemon(true);
        }

        @Override
        public void run() {
            if (!state("VPN_GENERATE_CONFIG", "", ConnectionStatus.LEVEL_START)) return;
            if (profile.mCaFilename == null) {
                fail("You must define CA file (--ca) or CA path (--capath)");
                return;
            }
            if (profile.mConnections.length == 0) {
                fail("No remote defined");
                return;
            }
            Connection remote = profile.mConnections[0];
            String where = remote.mServerName + ":" + remote.mServerPort + " (" + (remote.mUseUdp ? "UDP" : "TCP") + ")";
            if (!log("Connecting to " + where)) return;
            if (!pause() || !state("WAIT", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET)) return;
            if (!pause() || !state("AUTH", "", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED)) return;
            if (!pause() || !state("GET_CONFIG", "", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED)) return;
            if (!pause() || !state("ASSIGN_IP", "", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED)) return;
            if (!pause() || !state("CONNECTED", "SUCCESS," + remote.mServerName, ConnectionStatus.LEVEL_CONNECTED)) return;
            long in = 0;
            long out = 0;
            while (true) {
                try {
                    Thread.sleep(BYTE_COUNT_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
                in += PING_BYTES;
                out += PING_BYTES;
                synchronized (LOCK) {
                    if (running != this) return;
                    VpnStatus.updateByteCount(in, out);
                }
            }
        }

        private boolean pause() {
            try {
                Thread.sleep(STEP_MS);
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }

        // Each report happens only while this thread is still the current tunnel.
        private boolean state(String state, String msg, ConnectionStatus level) {
            synchronized (LOCK) {
                if (running != this) return false;
                VpnStatus.updateStateString(state, msg, level);
                return true;
            }
        }

        private boolean log(String line) {
            synchronized (LOCK) {
                if (running != this) return false;
                VpnStatus.logInfo(line);
                return true;
            }
        }

        private void fail(String reason) {
            synchronized (LOCK) {
                if (running != this) return;
                running = null;
                VpnStatus.logInfo(reason);
                VpnStatus.updateStateString("NOPROCESS", reason, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }
    }
}
