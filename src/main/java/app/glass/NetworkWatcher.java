/*
 * Network callback installed by AutoConnectManager.registerWatcher. It records networks in the
 * shared set as they appear and vanish, and queues a delayed auto-connect when a new Wi-Fi or
 * cellular network shows up. Once the last tracked network is lost, it re-syncs the job schedule.
 */
package app.glass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final Context context;
    public final ConnectivityManager manager;

    public NetworkWatcher(ConnectivityManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Emptiness is read before the add, so a network that arrives while the set is empty
        // always counts as a change.
        boolean wasEmpty = AutoConnectManager.getConnectedNetworks().isEmpty();
        // A network already in the set makes add return false, so repeated onAvailable calls for
        // it do nothing.
        if (!AutoConnectManager.getConnectedNetworks().add(network)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Goes on when the set was empty, or when 2500 ms have passed since
        // lastNetworkChangeMillis; for example, a second network arriving 1000 ms after
        // registration is recorded but triggers nothing.
        boolean jumpedNet = now - AutoConnectManager.getLastNetworkChangeMillis() >= 2500 || wasEmpty;
        if (!jumpedNet) {
            return;
        }
        NetworkCapabilities nc = this.manager.getNetworkCapabilities(network);
        if (nc != null && !nc.hasTransport(4)) {
            boolean hasWifi = nc.hasTransport(1);
            boolean hasCell = nc.hasTransport(0);
            if (hasWifi || hasCell) {
                final boolean finalHasWifi = hasWifi;
                final boolean finalHasCell = hasCell;
                // Runs on the shared executor, so the 900 ms sleep never blocks the callback
                // thread.
                AutoConnectManager.getExecutor().execute(() -> connectAfterDelay(this.context, finalHasWifi, finalHasCell));
                return;
            }
            return;
        }
    }

    // Waits briefly for the new network to settle before trying to connect.
    public static final void connectAfterDelay(Context context, boolean hasWifi, boolean hasCell) {
        try {
            // An interrupt only cuts the wait short; the attempt still runs.
            Thread.sleep(900L);
        } catch (InterruptedException e) {
        }
        Intrinsics.checkNotNull(context);
        AutoConnectManager.INSTANCE.tryAutoConnect(context, hasWifi, hasCell);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        AutoConnectManager.getConnectedNetworks().remove(network);
        // syncSchedule runs again only when no tracked network remains.
        if (AutoConnectManager.getConnectedNetworks().isEmpty()) {
            Context ctx = this.context;
            Intrinsics.checkNotNull(ctx);
            AutoConnectManager.syncSchedule(ctx);
        }
    }
}
