/*
 * The WireGuard (AmneziaWG) and Xray engine host for the app and the headless helpers. The app
 * makes one instance and hands it the application context (attachContext), which makes it the
 * activeInstance the widget, tile and usage tracker reach. startWireGuard brings a config up on
 * the shared GoBackend and tunnel; startXray takes a WireGuard tunnel down and starts
 * XrayVpnService with the plan and app lists. sampleStats gives the WireGuard byte totals and
 * rates, and the static stopAllTunnels stops WireGuard and Xray, whichever runs.
 */
package com.elbefen.app;

import android.content.Context;
import android.os.SystemClock;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.BufferedReader;
import java.io.StringReader;

import app.glass.TrafficTotals;

import org.amnezia.awg.backend.GoBackend;
import org.amnezia.awg.backend.Statistics;
import org.amnezia.awg.backend.Tunnel;
import org.amnezia.awg.config.Config;

@CapacitorPlugin(name = "WireGuard")
public class WireGuardVpnPlugin extends Plugin {
    /** The attached instance; null until attachContext runs. */
    public static volatile WireGuardVpnPlugin activeInstance;
    /** Backend and tunnel of the running WireGuard tunnel, null when none runs. */
    public static volatile GoBackend sharedBackend;
    public static volatile Tunnel sharedTunnel;

    public Context appContext;
    private long lastSampleTime;
    private long lastRx;
    private long lastTx;

    @Override
    public Context getContext() {
        return appContext != null ? appContext : super.getContext();
    }

    public void attachContext(Context context) {
        appContext = context.getApplicationContext();
        activeInstance = this;
    }

    /** Brings the config up; throws when it does not parse or the backend refuses it. */
    public void startWireGuard(String config) throws Exception {
        GoBackend backend = sharedBackend != null ? sharedBackend : new GoBackend(getContext());
        Tunnel tunnel = sharedTunnel != null ? sharedTunnel : new Tunnel() {
            @Override public String getName() { return "metrix0"; }
            @Override public void onStateChange(Tunnel.State newState) { }
        };
        backend.setState(tunnel, Tunnel.State.UP, Config.parse(new BufferedReader(new StringReader(config))));
        sharedBackend = backend;
        sharedTunnel = tunnel;
        lastSampleTime = 0L;
    }

    /** Starts Xray with the server's plan and the per-app lists; throws with the service's warning on failure. */
    public void startXray(JSObject plan, String protocol, JSArray excluded, JSArray included) throws Exception {
        stopWireGuard();
        plan.put("excludedApps", excluded);
        if (included.length() > 0) plan.put("includedApps", included);
        String warning = XrayVpnService.startAndAwait(getContext(), plan, 30000L);
        if (warning != null) throw new Exception(protocol + ": " + warning);
    }

    /** Whether a WireGuard or Xray tunnel of this plugin is up. */
    public boolean isVpnUpQuick() {
        return sharedTunnel != null || XrayVpnService.isRunning();
    }

    /** WireGuard byte totals and the rates since the previous sample (bytes per second). */
    public TrafficTotals sampleStats() {
        GoBackend backend = sharedBackend;
        Tunnel tunnel = sharedTunnel;
        if (backend == null || tunnel == null) return new TrafficTotals(0L, 0L, 0.0, 0.0);
        Statistics stats = backend.getStatistics(tunnel);
        long rx = stats.totalRx();
        long tx = stats.totalTx();
        long now = SystemClock.elapsedRealtime();
        double rxRate = 0.0;
        double txRate = 0.0;
        if (lastSampleTime > 0L && now > lastSampleTime) {
            double seconds = (now - lastSampleTime) / 1000.0;
            rxRate = Math.max(0L, rx - lastRx) / seconds;
            txRate = Math.max(0L, tx - lastTx) / seconds;
        }
        lastSampleTime = now;
        lastRx = rx;
        lastTx = tx;
        return new TrafficTotals(rx, tx, rxRate, txRate);
    }

    private static void stopWireGuard() throws Exception {
        GoBackend backend = sharedBackend;
        Tunnel tunnel = sharedTunnel;
        sharedBackend = null;
        sharedTunnel = null;
        if (backend != null && tunnel != null) backend.setState(tunnel, Tunnel.State.DOWN, null);
    }

    /** Stops the WireGuard tunnel and the Xray service; a WireGuard failure is thrown after Xray is stopped. */
    public static void stopAllTunnels(Context context) throws Exception {
        try {
            stopWireGuard();
        } finally {
            XrayVpnService.stopVpn(context);
        }
    }
}
