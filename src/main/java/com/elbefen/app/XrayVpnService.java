/*
 * Runs the VPN. A caller passes a JSON plan to startAndAwait, which starts this service and blocks
 * on a shared future until the service's xray-up thread finishes bringUp. configureTunnel builds
 * the TUN interface from the plan: routes minus excluded IPv4 addresses, DNS, per-app lists and an
 * optional LAN bypass. It then records traffic baselines, launches XrayCore over the descriptor,
 * and probes a host on port 443 before marking the service connected. The static instance,
 * baselines, listener and future are shared with callers. shutdown is the single teardown path,
 * and its stopping flag turns later calls and stale exit callbacks into no-ops.
 */
package com.elbefen.app;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import shared.ExcludeRouteCompat;
import shared.IpRoutes;

import org.json.JSONArray;
import org.json.JSONObject;

/** VPN service that runs the native Xray core over a TUN interface and meters its traffic. */
public class XrayVpnService extends VpnService {
    public interface ShutdownListener { void onShutdown(String reason); }

    /**
     * Set in onStartCommand and cleared in shutdown. The static helpers copy it into a local once,
     * so a concurrent clear cannot null it between the check and the call.
     */
    public static volatile XrayVpnService instance;
    public volatile boolean connected;
    public volatile boolean stopping;
    public ParcelFileDescriptor tunnel;
    public XrayCore.XrayProcess xray;
    /**
     * These UID byte counters are captured right after the tunnel is established, and the uplink
     * and downlink getters subtract them.
     */
    public static volatile long rxBaseline;
    public static volatile long txBaseline;
    public static volatile ShutdownListener shutdownListener;
    /**
     * bringUp completes this future with null on success or with a failure message. Each
     * startAndAwait replaces it, so only the latest caller is answered.
     */
    public static volatile CompletableFuture<String> startFuture;

    public static String buildConfig(JSONObject plan) throws Exception {
        JSONObject inbound = new JSONObject()
                .put("tag", "tun-in")
                .put("protocol", "tun")
                .put("settings", new JSONObject()
                        .put("name", "xray0")
                        .put("MTU", plan.optInt("mtu", 1400))
                        .put("userLevel", 0))
                .put("sniffing", new JSONObject()
                        .put("enabled", true)
                        .put("destOverride", new JSONArray().put("http").put("tls").put("quic")));

        // Copied through a string round-trip so that appending the direct outbound does not modify
        // the plan's own array.
        JSONArray outbounds = new JSONArray(plan.getJSONArray("outbounds").toString());
        if (outbounds.length() == 0) throw new Exception("server sent no outbounds");
        // The freedom outbound is appended after the plan's outbounds and tagged direct, so
        // routing rules can refer to it by tag.
        outbounds.put(new JSONObject().put("tag", "direct").put("protocol", "freedom"));

        JSONObject config = new JSONObject()
                .put("log", new JSONObject().put("loglevel", "warning"))
                .put("inbounds", new JSONArray().put(inbound))
                .put("outbounds", outbounds);
        // Routing and DNS are copied only when present as JSON objects; any other value under
        // those keys is ignored.
        if (plan.optJSONObject("routing") != null) config.put("routing", plan.getJSONObject("routing"));
        if (plan.optJSONObject("xrayDns") != null) config.put("dns", plan.getJSONObject("xrayDns"));
        return config.toString();
    }

    public static String startAndAwait(Context context, JSONObject plan, long timeoutMs) {
        CompletableFuture<String> future = new CompletableFuture<>();
        startFuture = future;
        Intent intent = new Intent(context, XrayVpnService.class);
        intent.putExtra("params", plan.toString());
        try {
            context.startService(intent);
            // Blocks the calling thread for up to timeoutMs. A timeout, interruption or start
            // error tears the service down and returns the same timeout message whatever the
            // cause.
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            stopVpn(context);
            return "Tunnel did not come up in time";
        } finally {
            if (startFuture == future) startFuture = null;
        }
    }

    public static boolean isRunning() {
        XrayVpnService s = instance;
        return s != null && s.connected;
    }

    public static boolean protectSocket(Socket socket) {
        XrayVpnService s = instance;
        if (s == null) return false;
        try {
            return s.protect(socket);
        } catch (Throwable t) {
            return false;
        }
    }

    public static long uplinkBytes() {
        // Clamped to zero so a counter reading below the baseline never yields a negative count.
        return Math.max(0L, TrafficStats.getUidTxBytes(android.os.Process.myUid()) - txBaseline);
    }

    public static long downlinkBytes() {
        return Math.max(0L, TrafficStats.getUidRxBytes(android.os.Process.myUid()) - rxBaseline);
    }

    public static void setShutdownListener(ShutdownListener listener) {
        shutdownListener = listener;
    }

    /** Splits address/prefix into sub-ranges that together cover it except the single IPv4 address removed. */
    public static void excludeRange(int address, int prefix, int removed, List<int[]> result) {
        // Prefix 0 is special-cased because Java masks shift counts to five bits, so 1 << 32
        // equals 1 and would give a mask of -1 instead of 0. Prefix 32 gives -(1 << 0) = -1, which
        // covers every bit.
        int mask = prefix == 0 ? 0 : -(1 << (32 - prefix));
        // A range that does not contain the removed address is kept whole.
        if ((address & mask) != (removed & mask)) {
            result.add(new int[]{address, prefix});
            return;
        }
        // A /32 that matched is exactly the removed address, so nothing is added.
        if (prefix == 32) return;
        int bit = 1 << (31 - prefix);
        int low = address & ~bit;
        int high = address | bit;
        if ((removed & bit) == 0) {
            result.add(new int[]{high, prefix + 1});
            excludeRange(low, prefix + 1, removed, result);
        } else {
            result.add(new int[]{low, prefix + 1});
            excludeRange(high, prefix + 1, removed, result);
        }
    }

    public final String configureTunnel(JSONObject plan) throws Exception {
        // Returns null on success or a failure message; bringUp turns any exception thrown here
        // into a message too.
        if (!XrayCore.isAvailable(this)) return "Xray core is missing from this build";

        Builder builder = new Builder();
        builder.setSession("Astrix VPN");
        builder.setMtu(plan.optInt("mtu", 1400));
        builder.addAddress("10.77.0.2", 30);

        List<int[]> routes = new ArrayList<>();
        routes.add(new int[]{0, 0});
        JSONArray excluded = plan.optJSONArray("excludeIps");
        // Each IPv4 exclusion is applied to every current route, adding up to 31 routes per
        // address. Names are resolved by getByName, and non-IPv4 results are skipped.
        for (int i = 0; excluded != null && i < excluded.length(); i++) {
            byte[] raw = InetAddress.getByName(excluded.getString(i)).getAddress();
            if (raw.length != 4) continue;
            // Packs the four bytes big-endian, masking each with 0xFF so sign extension of Java's
            // signed bytes does not spill into the higher bits.
            int removed = ((raw[0] & 0xFF) << 24) | ((raw[1] & 0xFF) << 16)
                    | ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF);
            List<int[]> next = new ArrayList<>();
            for (int[] route : routes) excludeRange(route[0], route[1], removed, next);
            routes = next;
        }
        for (int[] route : routes) {
            int a = route[0];
            // Unpacks the int back into four bytes; each cast keeps only the low eight bits of its
            // shift.
            builder.addRoute(
                    InetAddress.getByAddress(new byte[]{
                            (byte) (a >>> 24), (byte) (a >>> 16), (byte) (a >>> 8), (byte) a
                    }),
                    route[1]);
        }

        JSONArray dns = plan.optJSONArray("dns");
        // Missing DNS aborts with an exception, which bringUp reports as a start failure.
        if (dns == null || dns.length() == 0) throw new IllegalStateException("the server sent no dns");
        for (int i = 0; i < dns.length(); i++) builder.addDnsServer(dns.getString(i));
        builder.setBlocking(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) builder.setMetered(false);

        // Per-app disallow list.
        JSONArray apps = plan.optJSONArray("excludedApps");
        if (apps != null) {
            for (int i = 0; i < apps.length(); i++) {
                try {
                    builder.addDisallowedApplication(apps.getString(i));
                } catch (Exception ignore) {}
            }
        }
        // Per-app allow list: only these apps go over the VPN.
        // Used only if the disallow list is empty.
        JSONArray includeList = plan.optJSONArray("includedApps");
        // The allow list applies only when the disallow list is absent or empty, because
        // VpnService.Builder does not accept both kinds on one builder.
        if (includeList != null && includeList.length() > 0 && (apps == null || apps.length() == 0)) {
            for (int i = 0; i < includeList.length(); i++) {
                try {
                    builder.addAllowedApplication(includeList.getString(i));
                } catch (Exception ignore) {}
            }
        }

        // Allow LAN: keep private and link-local ranges out of the tunnel.
        // excludeRoute introduced in API 33
        if (plan.optBoolean("allowLan", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Entries that fail are skipped one by one. Below API 33 the whole block is skipped,
            // and LAN traffic then follows the routes above.
            String[][] LAN_NETS = {
                {"10.0.0.0", "8"},
                {"172.16.0.0", "12"},
                {"192.168.0.0", "16"},
                {"169.254.0.0", "16"},
            };
            for (String[] n : LAN_NETS) {
                try {
                    ExcludeRouteCompat.ensureLoaded();
                    builder.excludeRoute(IpRoutes.toRoute(InetAddress.getByName(n[0]), Integer.parseInt(n[1])));
                } catch (Exception ignore) {}
            }
        }

        // A null descriptor from establish is reported as revoked permission, and setup stops
        // before the core is spawned.
        ParcelFileDescriptor established = builder.establish();
        if (established == null) return "VPN permission was revoked";
        synchronized (this) {
            if (stopping) {
                try {
                    established.close();
                } catch (Exception ignore) {}
                return "Tunnel was stopped during setup";
            }
            releaseCoreAndTunnel();
            tunnel = established;
        }
        // The baselines are taken only once the interface exists, so metering counts this session
        // only.
        rxBaseline = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        txBaseline = TrafficStats.getUidTxBytes(android.os.Process.myUid());

        String json = buildConfig(plan);
        // The one-element holder lets the exit callback check whether it belongs to the current
        // process. xray is assigned only after start returns and may later be replaced.
        final XrayCore.XrayProcess[] holder = new XrayCore.XrayProcess[1];
        XrayCore.XrayProcess started = XrayCore.start(this, json, established.getFd(), (code) -> onXrayExited(holder, code));
        synchronized (this) {
            if (stopping) {
                try {
                    started.kill();
                } catch (Exception ignore) {}
                return "Tunnel was stopped during setup";
            }
            xray = holder[0] = started;
        }

        // Probe that traffic actually flows through the tunnel.
        String probeHost = plan.optString("probe", "one.one.one.one");
        String failure = "Tunnel is up but carries no traffic";
        // Runs at most three probes, each with a 4000 ms connect timeout. It stops early if
        // shutdown begins or the core has died; in the second case the tail of the core's log
        // becomes the message.
        for (int i = 0; i < 3 && !stopping; i++) {
            XrayCore.XrayProcess current = xray;
            if (current == null || !current.isAlive()) {
                failure = "Xray stopped: " + XrayCore.tailLog(this, 300).trim();
                break;
            }
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress(probeHost, 443), 4000);
                failure = null;
                break;
            } catch (Exception e) {
                // probe failed; try again
            }
        }
        // connected is set only after a probe succeeds, so isRunning stays false throughout setup.
        if (failure != null) return failure;
        connected = true;
        return null;
    }

    public final void onXrayExited(final XrayCore.XrayProcess[] holder, int code) {
        // Exits caused by shutdown, or from an older process, are ignored. An unexpected exit
        // tears down the service and notifies the listener.
        if (stopping || xray != holder[0]) return;
        Log.w("XrayVpnService", "Xray exited with " + code + ": " + XrayCore.tailLog(this, 400));
        shutdown("xray-exit", true);
    }

    public final void bringUp(String params) {
        String failure;
        try {
            failure = configureTunnel(new JSONObject(params));
        } catch (Throwable e) {
            Log.w("XrayVpnService", "bringUp failed", e);
            failure = "Failed to start tunnel: " + e.getMessage();
        }
        // A failed setup is torn down without notifying the listener; the waiting caller gets the
        // message through the future instead.
        if (failure != null) shutdown("error", false);
        CompletableFuture<String> f = startFuture;
        if (f != null) f.complete(failure);
    }

    /**
     * Kills the running core and closes the tunnel, clearing both fields; the core's field is
     * cleared first, so its exit callback takes it for an older process. Each step swallows its
     * own errors so the other always runs.
     */
    private synchronized void releaseCoreAndTunnel() {
        XrayCore.XrayProcess core = xray;
        xray = null;
        try {
            if (core != null) core.kill();
        } catch (Exception ignore) {}
        try {
            if (tunnel != null) tunnel.close();
        } catch (Exception ignore) {}
        tunnel = null;
    }

    public synchronized void shutdown(String reason, boolean notify) {
        // synchronized plus this flag make teardown run once. The kill and close steps swallow
        // their own errors so the remaining steps always run.
        if (stopping) return;
        stopping = true;
        connected = false;
        releaseCoreAndTunnel();
        // The static reference is cleared only if it still points at this service.
        if (instance == this) instance = null;
        try {
            stopSelf();
        } catch (Exception ignore) {}
        ShutdownListener listener = shutdownListener;
        if (notify && listener != null) listener.onShutdown(reason);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no plan stops immediately, and START_NOT_STICKY keeps the system from
        // recreating the service without an intent.
        if (intent == null || intent.getStringExtra("params") == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final String params = intent.getStringExtra("params");
        instance = this;
        // The flags are reset because a previous run's shutdown leaves stopping true.
        stopping = false;
        connected = false;
        // Setup blocks on process spawning and network probes, so it runs off the main thread that
        // delivers onStartCommand.
        new Thread(() -> bringUp(params), "xray-up").start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Skipped when shutdown has already run.
        if (!stopping) shutdown("destroyed", true);
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        shutdown("revoked", true);
        super.onRevoke();
    }

    public static void stopVpn(Context context) {
        XrayVpnService s = instance;
        // This teardown passes notify false, so the shutdown listener is not told about a
        // requested stop.
        if (s != null) s.shutdown("plugin", false);
        try {
            context.stopService(new Intent(context, XrayVpnService.class));
        } catch (Exception ignore) {}
    }
}
