/*
 * Stand-in for the OpenVPN engine's VpnStatus: the engine-wide status hub. The tunnel reports its
 * state, log lines and byte counts here, and every registered status listener hears them. A new
 * listener first gets the current state and byte count, as the engine does for late binders.
 */
package de.blinkt.openvpn.core;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    private static final List<IStatusCallbacks> listeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMsg = "No process running.";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    static synchronized void addStatusListener(IStatusCallbacks listener) {
        listeners.add(listener);
        deliverState(listener, lastState, lastMsg, lastLevel);
        deliverBytes(listener, lastIn, lastOut);
    }

    static synchronized void updateStateString(String state, String msg, ConnectionStatus level) {
        lastState = state;
        lastMsg = msg;
        lastLevel = level;
        for (IStatusCallbacks l : listeners) deliverState(l, state, msg, level);
    }

    static synchronized void updateByteCount(long in, long out) {
        lastIn = in;
        lastOut = out;
        for (IStatusCallbacks l : listeners) deliverBytes(l, in, out);
    }

    static synchronized void logInfo(String line) {
        LogItem item = new LogItem(line);
        for (IStatusCallbacks l : listeners) {
            try {
                l.newLogItem(item);
            } catch (RemoteException e) {
                listeners.remove(l);
            } catch (RuntimeException e) {
                Log.w("VpnStatus", "status listener failed", e);
            }
        }
    }

    // A listener that throws RemoteException is gone and is dropped. Any other failure is logged
    // and the listener kept, as the engine would see it from across the process boundary.
    private static void deliverState(IStatusCallbacks l, String state, String msg, ConnectionStatus level) {
        try {
            l.updateStateString(state, msg, 0, level, null);
        } catch (RemoteException e) {
            listeners.remove(l);
        } catch (RuntimeException e) {
            Log.w("VpnStatus", "status listener failed", e);
        }
    }

    private static void deliverBytes(IStatusCallbacks l, long in, long out) {
        try {
            l.updateByteCount(in, out);
        } catch (RemoteException e) {
            listeners.remove(l);
        } catch (RuntimeException e) {
            Log.w("VpnStatus", "status listener failed", e);
        }
    }
}
