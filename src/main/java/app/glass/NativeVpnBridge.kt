/*
 * Wraps the VPN plugins and the widget helper behind calls that catch every throwable, and derives
 * traffic totals and rates. attach builds both plugins once; connect and disconnect run on the IO
 * dispatcher and return false on failure. getTrafficStats prefers the plugin's sample and
 * otherwise samples this app's UID counters, keeping its baseline, previous counts and last rates
 * in the object's fields between calls.
 */
package app.glass

import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.net.VpnService
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.elbefen.app.OpenVpnPlugin
import com.elbefen.app.VpnWidgetHelper
import com.elbefen.app.WireGuardVpnPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NativeVpnBridge {
    private var openVpnPlugin: OpenVpnPlugin? = null
    private var wireGuardPlugin: WireGuardVpnPlugin? = null
    /**
     * Set before the plugins are built, so a failed attach is never retried and the failed plugin
     * stays null.
     */
    private var attached = false

    private var lastSampleTime: Long = 0L
    private var prevRxBytes = 0L
    private var prevTxBytes = 0L
    private var baseRxBytes = 0L
    private var baseTxBytes = 0L
    private var rxRateKbps = 0.0
    private var txRateKbps = 0.0

    fun attach(ctx: Context) {
        if (attached) return
        attached = true
        val app = ctx.applicationContext
        // Each plugin is created in its own try, so a failure in one still leaves the other
        // usable.
        try {
            val p = OpenVpnPlugin()
            p.init(app)
            openVpnPlugin = p
        } catch (t: Throwable) { Log.w("NativeVpn", "openvpn attach", t) }
        try {
            val p = WireGuardVpnPlugin()
            p.attachContext(app)
            wireGuardPlugin = p
        } catch (t: Throwable) { Log.w("NativeVpn", "wireguard attach", t) }
    }

    suspend fun connect(context: Context): Boolean = withContext(Dispatchers.IO) {
        try {
            VpnWidgetHelper.connect(context)
        } catch (t: Throwable) {
            Log.w("NativeVpn", "connect", t)
            false
        }
    }

    suspend fun disconnect(context: Context): Boolean = withContext(Dispatchers.IO) {
        try {
            VpnWidgetHelper.disconnectVpn(context)
        } catch (t: Throwable) {
            Log.w("NativeVpn", "disconnect", t)
            false
        }
    }

    fun isVpnActive(ctx: Context): Boolean = try { VpnWidgetHelper.isVpnRunning(ctx) } catch (_: Throwable) { false }

    fun prepareIntent(ctx: Context): Intent? = VpnService.prepare(ctx)

    fun resetSampleTime() { lastSampleTime = 0L }

    fun getDeviceInfo(ctx: Context): String = ProfileStore.selected(ctx) ?: DeviceInfo.describe(ctx)

    fun getConfig(ctx: Context): String? = ConfigStore.load(ctx)

    fun listProfiles(): List<ServerInfo> = ServerCatalog.listVisible()

    fun listServers(): List<ServerInfo> = ServerCatalog.listVisible()

    fun locations(): List<ServerInfo> = ServerCatalog.listVisible()

    fun saveProfile(ctx: Context, p: String) = ProfileStore.save(ctx, p)

    fun setSelectedProfile(ctx: Context, s: String?) =
        if (s == null) ConfigStore.clear(ctx) else ConfigStore.store(ctx, s)

    /**
     * Any protocol string without "OPENVPN" goes to the WireGuard plugin; a missing plugin or a
     * throw yields null.
     */
    fun getProtocolStats(protocolFull: String): TrafficSample? = try {
        when {
            protocolFull.contains("OPENVPN") -> openVpnPlugin?.getTrafficTotals()
            else -> wireGuardPlugin?.sampleStats()
        }
    } catch (_: Throwable) { null }

    fun getTrafficStats(protocolFull: String): TrafficSample? {
        val p = getProtocolStats(protocolFull)
        // A plugin sample is used only when it shows some traffic; an all-zero sample falls
        // through to the UID counters.
        if (p != null && (p.rxBytes > 0L || p.txBytes > 0L)) return p

        // Fall back to the app's own UID counters when the plugin reports nothing
        val uid = Process.myUid()
        val rx = TrafficStats.getUidRxBytes(uid)
        val tx = TrafficStats.getUidTxBytes(uid)
        // TrafficStats reports a negative value when per-UID counts are unavailable, so the plugin
        // result, possibly null, is returned instead.
        if (rx < 0L || tx < 0L) return p

        val now = SystemClock.elapsedRealtime()
        // A zero timestamp means no baseline yet, on the first call or after resetSampleTime, so
        // the current counters become the zero point.
        if (lastSampleTime == 0L) {
            lastSampleTime = now
            prevRxBytes = rx
            prevTxBytes = tx
            baseRxBytes = rx
            baseTxBytes = tx
            rxRateKbps = 0.0
            txRateKbps = 0.0
            return TrafficSample(0L, 0L, 0.0, 0.0)
        }
        val dt = (now - lastSampleTime) / 1000.0
        // Rates are recomputed only when at least half a second has passed; for example, 524288
        // new bytes over 2 s gives 256 KiB per second. Calls in between repeat the last rates.
        if (dt >= 0.5) {
            rxRateKbps = maxOf(0.0, (rx - prevRxBytes) / 1024.0 / dt)
            txRateKbps = maxOf(0.0, (tx - prevTxBytes) / 1024.0 / dt)
            lastSampleTime = now
            prevRxBytes = rx
            prevTxBytes = tx
        }
        // Totals count from the baseline taken on the first sample, not from boot.
        return TrafficSample(rx - baseRxBytes, tx - baseTxBytes, rxRateKbps, txRateKbps)
    }

    /** When VpnWidgetHelper last began a disconnect, in wall-clock milliseconds. */
    val lastToggleTime: Long get() = VpnWidgetHelper.lastToggleTime
}
