/*
 * Samples VPN traffic counters every three seconds on the main thread and turns each change into
 * megabytes. While XrayVpnService is running, the change is batched in pendingMb and reported
 * through AccountApi on a background executor. On unmetered networks it is also added to a local
 * total, and reaching the free limit stops tracking and disconnects. start and stop bracket the
 * loop, and stop flushes any batched usage.
 */
package app.glass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elbefen.app.AccountApi;
import com.elbefen.app.VpnWidgetHelper;
import com.elbefen.app.VpnWidgetProvider;
import com.elbefen.app.WireGuardVpnPlugin;
import com.elbefen.app.XrayVpnService;

import org.amnezia.awg.backend.GoBackend;
import org.amnezia.awg.backend.Statistics;
import org.amnezia.awg.backend.Tunnel;

public abstract class UsageTracker {
    private static final String TAG = "UsageTracker";
    public static volatile Context appContext = null;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Megabytes not yet reported; the amount is restored if a report fails.
     */
    public static double pendingMb = 0.0d;
    public static int pendingTicks = 0;
    public static volatile boolean running = false;
    private static final long TICK_INTERVAL_MS = 3000;
    private static volatile Runnable tickLoop = null;

    /**
     * -1 marks that no baseline sample exists yet, so the next tick only records one.
     */
    public static long lastRxBytes = -1;
    public static long lastTxBytes = -1;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void start(final Context context) {
        // A second start while already running is ignored, so only one tick loop ever exists.
        if (running) return;
        running = true;
        lastRxBytes = -1;
        lastTxBytes = -1;
        pendingMb = 0;
        pendingTicks = 0;
        final Context trackedContext = appContext = context.getApplicationContext();
        mainHandler.postDelayed(tickLoop = new Runnable() {
            @Override
            public void run() {
                // Checking running both before and after the tick lets stop end the loop. Catching
                // failures keeps one bad tick from ending it.
                if (!isRunning() || tickLoop != this) return;
                try {
                    UsageTracker.tick(trackedContext);
                } catch (Exception e) {
                    Log.w(TAG, "tick failed", e);
                }
                if (isRunning() && tickLoop == this) {
                    UsageTracker.getMainHandler().postDelayed(this, TICK_INTERVAL_MS);
                }
            }
        }, TICK_INTERVAL_MS);
    }

    public static void stop() {
        running = false;
        Runnable loop = tickLoop;
        if (loop != null) mainHandler.removeCallbacks(loop);
        lastRxBytes = -1;
        lastTxBytes = -1;
        flushPendingUsage();
    }

    public static void tick(Context context) {
        trackUsage(context);
    }

    public static synchronized void flushPendingUsage() {
        final Context ctx = appContext;
        final double delta = pendingMb;
        // Amounts of 0.001 MB or less stay pending, and the counters are cleared before the report
        // is queued.
        if (ctx == null || delta <= 0.001) return;
        pendingMb = 0;
        pendingTicks = 0;
        VpnWidgetHelper.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountApi.reportUsage(ctx, delta);
                } catch (Exception e) {
                    // Adding the amount back lets the next flush retry it.
                    synchronized (UsageTracker.class) {
                        pendingMb += delta;
                    }
                    Log.w(TAG, "reportUsageDelta failed", e);
                }
            }
        });
    }

    public static void trackUsage(Context context) {
        boolean xrayActive = XrayVpnService.isRunning();
        boolean metered = NetworkUtils.isMetered(context);
        // On a metered network nothing is sampled unless XrayVpnService is running.
        if (metered && !xrayActive) return;

        long rxBytes;
        long txBytes;
        try {
            if (xrayActive) {
                rxBytes = XrayVpnService.downlinkBytes();
                txBytes = XrayVpnService.uplinkBytes();
            } else {
                // Without Xray, the stats come from the active plugin, or else from the shared
                // backend and tunnel; if neither exists, the tick does nothing.
                WireGuardVpnPlugin plugin = WireGuardVpnPlugin.activeInstance;
                if (plugin != null) {
                    TrafficTotals totals = plugin.sampleStats();
                    rxBytes = totals.rx;
                    txBytes = totals.tx;
                } else {
                    GoBackend backend = WireGuardVpnPlugin.sharedBackend;
                    Tunnel tunnel = WireGuardVpnPlugin.sharedTunnel;
                    if (backend == null || tunnel == null) return;
                    Statistics statistics = backend.getStatistics(tunnel);
                    rxBytes = statistics.totalRx();
                    txBytes = statistics.totalTx();
                }
            }
        } catch (Exception ignored) {
            // A failed read skips the tick and keeps the previous baseline.
            return;
        }

        if (lastRxBytes < 0) {
            lastRxBytes = rxBytes;
            lastTxBytes = txBytes;
            return;
        }

        // A counter lower than the last sample was reset, so it counts from zero.
        long deltaRx = rxBytes >= lastRxBytes ? (rxBytes - lastRxBytes) : rxBytes;
        long deltaTx = txBytes >= lastTxBytes ? (txBytes - lastTxBytes) : txBytes;
        // Example: with a last rx of 5,000,000 and a current rx of 1,000,000, the tick counts
        // 1,000,000 bytes.
        long totalDelta = deltaRx + deltaTx;

        // For instance, 3,145,728 bytes becomes 3.0 MB.
        double deltaMb = Math.max(0, totalDelta) / 1024.0 / 1024.0;
        lastRxBytes = rxBytes;
        lastTxBytes = txBytes;

        if (xrayActive && deltaMb > 0) {
            synchronized (UsageTracker.class) {
                pendingMb += deltaMb;
            }
            pendingTicks++;
            // Flushes on every second tick that has traffic, or once 1 MB is pending; for example,
            // 0.4 MB and then 0.3 MB flushes 0.7 MB on the second tick.
            if (pendingTicks >= 2 || pendingMb >= 1.0) {
                flushPendingUsage();
            }
        }

        // Only unmetered traffic counts toward the local total.
        if (metered || deltaMb <= 0) return;

        double total = UsageCalculator.addUsage(context, deltaMb);
        // The limit is 10,240 MB plus the ad bonus, so a 500 MB bonus gives 10,740 MB.
        double freeLimitMb = 10.0 * 1024.0 + AccountStore.instance.getAdBonusMb();
        if (total >= freeLimitMb) {
            Log.i(TAG, "Free-tier daily cap reached (" + total + " MB) -- disconnecting");
            // stop flushes any pending usage, and the disconnect and widget refresh then run on
            // the executor, off the main thread.
            stop();
            VpnWidgetHelper.executor.execute(new Runnable() {
                @Override
                public void run() {
                    VpnWidgetHelper.disconnectVpn(context);
                    VpnWidgetProvider.updateAll(context);
                }
            });
        }
    }
}
