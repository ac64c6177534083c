/*
 * Starts the VPN on its own when the stored autoConnectMode (off, wifi, mobile or both) matches
 * the networks present. syncSchedule keeps a persisted JobScheduler job with id 9601 in step with
 * that mode, registerWatcher installs a NetworkWatcher guarded by watcherRegistered, and
 * evaluateAutoConnect scans the current networks. Both evaluateAutoConnect and the watcher end in
 * tryAutoConnect, which is synchronized and throttled. State shared with NetworkWatcher lives in
 * static fields: the volatile timestamps, the registration flag, the synchronized set of seen
 * networks and a single-thread executor for delayed attempts.
 */
package app.glass;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.util.Log;

import com.elbefen.app.AccountApi;
import com.elbefen.app.AutoConnectJobService;
import com.elbefen.app.VpnForegroundService;
import com.elbefen.app.VpnWidgetHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

public final class AutoConnectManager {
    /**
     * Time of the last attempt that got past every check; starting at 0 lets the first attempt
     * through, and later ones within 15000 ms of it are dropped.
     */
    public static volatile long lastConnectAttemptMillis;
    /**
     * Set when the watcher is first registered; NetworkWatcher compares against it with a 2500 ms
     * window.
     */
    public static volatile long lastNetworkChangeMillis;
    /**
     * Checked and then set in registerWatcher, so repeated calls do not add another network
     * callback.
     */
    public static volatile boolean watcherRegistered;
    public static final AutoConnectManager INSTANCE = new AutoConnectManager();
    /**
     * One worker thread, so the delayed attempts queued by NetworkWatcher run one after another,
     * in order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Networks seen through onAvailable and not yet lost; wrapped so that single add, remove and
     * isEmpty calls from the callback thread are synchronized.
     */
    public static final Set<Network> connectedNetworks = Collections.synchronizedSet(new HashSet<>());

    public static final void syncSchedule(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Any failure, including one thrown while scheduling, is logged and swallowed, so callers
        // never see an exception.
        try {
            Context appCtx = ctx.getApplicationContext();
            Object systemService = appCtx.getSystemService("jobscheduler");
            JobScheduler jobScheduler = systemService instanceof JobScheduler ? (JobScheduler) systemService : null;
            if (jobScheduler == null) {
                return;
            }
            SharedPreferences sp = appCtx.getSharedPreferences("MetrixNativeApp", 0);
            String mode = sp.getString("autoConnectMode", "off");
            if (mode == null) {
                mode = "off";
            }
            // Off cancels job 9601 and stops; a missing or null stored mode counts as off.
            if (Intrinsics.areEqual(mode, "off")) {
                jobScheduler.cancel(9601);
                return;
            }
            // Scheduling under the same id 9601 replaces any job already pending, so repeated
            // calls keep a single job, which starts no sooner than 1500 ms after being scheduled.
            JobInfo.Builder b = new JobInfo.Builder(9601, new ComponentName(appCtx, (Class<?>) AutoConnectJobService.class));
            // Mode wifi asks for an unmetered network (2); mobile and both accept any network (1).
            b.setRequiredNetworkType(Intrinsics.areEqual(mode, "wifi") ? 2 : 1);
            b.setPersisted(true);
            b.setMinimumLatency(1500L);
            jobScheduler.schedule(b.build());
        } catch (Throwable th) {
            Throwable t = th;
            Log.w("AutoConnectManager", "syncSchedule failed: " + t.getMessage());
        }
    }

    public final boolean isVpnActive(Context ctx) {
        try {
            // Checked in order: the service flag, VpnLauncher's own test, then any network whose
            // capabilities report transport 4; an exception in any of them yields false.
            if (VpnForegroundService.isServiceActive() || VpnWidgetHelper.isVpnNetworkUp(ctx)) {
                return true;
            }
            Object systemService = ctx.getSystemService("connectivity");
            ConnectivityManager cm = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
            if (cm == null) {
                return false;
            }
            Network[] allNetworks = cm.getAllNetworks();
            Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");
            for (Network net : allNetworks) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(net);
                if (nc != null && nc.hasTransport(4)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    public final void registerWatcher(Context appCtx) {
        Intrinsics.checkNotNullParameter(appCtx, "appCtx");
        Context appCtx2 = appCtx.getApplicationContext();
        Intrinsics.checkNotNull(appCtx2);
        // Runs before the registration guard, so every call re-syncs the job schedule even when
        // the watcher already exists.
        syncSchedule(appCtx2);
        try {
            if (watcherRegistered) {
                return;
            }
            watcherRegistered = true;
            lastNetworkChangeMillis = System.currentTimeMillis();
            Object systemService = appCtx2.getSystemService("connectivity");
            ConnectivityManager cm = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
            if (cm == null) {
                return;
            }
            // Only networks with capabilities 12 and 15 (internet, not VPN) reach the watcher, so
            // the tunnel's own network does not trigger it.
            NetworkRequest req = new NetworkRequest.Builder().addCapability(12).addCapability(15).build();
            cm.registerNetworkCallback(req, new NetworkWatcher(cm, appCtx2));
        } catch (Throwable th) {
            Throwable t = th;
            Log.w("AutoConnectManager", "registerWatcher failed: " + t.getMessage());
        }
    }

    /**
     * Synchronized on INSTANCE, so executor tasks and direct evaluateAutoConnect calls cannot pass
     * the throttle check together.
     */
    public final synchronized void tryAutoConnect(Context ctx, boolean hasWifi, boolean hasCell) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Context ctx2 = ctx.getApplicationContext();
        SharedPreferences sp = ctx2.getSharedPreferences("MetrixNativeApp", 0);
        String mode = sp.getString("autoConnectMode", "off");
        if (mode == null) {
            mode = "off";
        }
        if (Intrinsics.areEqual(mode, "off")) {
            return;
        }
        // Mode-to-network match: both needs either flag, wifi needs hasWifi, mobile needs hasCell,
        // and any other stored value never matches. Example: mode wifi with only cellular present
        // gives false and returns.
        boolean networkOk = (Intrinsics.areEqual(mode, "both") && (hasWifi || hasCell)) || (Intrinsics.areEqual(mode, "wifi") && hasWifi) || (Intrinsics.areEqual(mode, "mobile") && hasCell);
        if (!networkOk) {
            return;
        }
        long now = System.currentTimeMillis();
        // A call 10000 ms after the last attempt returns here. The stamp is written only further
        // down, once every check passes, so rejected calls do not restart the 15000 ms window.
        if (now - lastConnectAttemptMillis < 15000) {
            return;
        }
        // Nothing happens when any of the three AppSettings flags already reports the tunnel as
        // enabled, active or up.
        if (!AppSettings.INSTANCE.isVpnEnabled() && !AppSettings.INSTANCE.isTunnelActive() && !AppSettings.INSTANCE.isTunnelUp()) {
            Intrinsics.checkNotNull(ctx2);
            if (isVpnActive(ctx2)) {
                return;
            }
            if (AccountApi.getAccountId(ctx2) == null) {
                return;
            }
            // A non-null result from VpnService.prepare means the user has not yet granted VPN
            // consent, which needs an interactive screen, so the attempt is skipped.
            if (VpnService.prepare(ctx2) != null) {
                return;
            }
            lastConnectAttemptMillis = now;
            String target = sp.getString("autoConnectServer", "");
            if (target == null) {
                target = "";
            }
            // An empty autoConnectServer keeps the current profile; errors while switching
            // profiles are ignored so the connect below still runs.
            if (target.length() > 0) {
                try {
                    NativeVpnBridge.INSTANCE.setSelectedProfile(ctx2, target);
                    AppSettings s = AppSettings.INSTANCE;
                    // The selected server is changed only when AppSettings already has a selected
                    // key.
                    if (s.getSelectedKey() != null) {
                        s.setSelectedServer(target);
                    }
                } catch (Throwable th) {
                }
            }
            Log.i("AutoConnectManager", "Auto-connecting VPN (mode=" + mode + ", wifi=" + hasWifi + ", mobile=" + hasCell + ", target=" + target + ")");
            try {
                VpnWidgetHelper.connect(ctx2);
                return;
            } catch (Throwable t) {
                Log.w("AutoConnectManager", "Auto-connect failed: " + t.getMessage());
                return;
            }
        }
    }

    /**
     * Builds the network summary on the caller's thread with no delay: non-VPN networks with
     * capability 12 count, transport 1 sets hasWifi and transport 0 sets hasCell.
     */
    public final void evaluateAutoConnect(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Context ctx2 = ctx.getApplicationContext();
        Object systemService = ctx2.getSystemService("connectivity");
        ConnectivityManager cm = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        if (cm == null) {
            return;
        }
        boolean hasWifi = false;
        boolean hasCell = false;
        Network[] allNetworks = cm.getAllNetworks();
        Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");
        for (Network net : allNetworks) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(net);
            if (nc != null && !nc.hasTransport(4) && nc.hasCapability(12)) {
                if (nc.hasTransport(1)) {
                    hasWifi = true;
                }
                if (nc.hasTransport(0)) {
                    hasCell = true;
                }
            }
        }
        Intrinsics.checkNotNull(ctx2);
        tryAutoConnect(ctx2, hasWifi, hasCell);
    }

    public static final ExecutorService getExecutor() {
        return executor;
    }

    public static final Set<Network> getConnectedNetworks() {
        return connectedNetworks;
    }

    public static final long getLastNetworkChangeMillis() {
        return lastNetworkChangeMillis;
    }
}
