/*
 * Measures TCP connect latency from the device to every profile host and exposes the results to
 * the UI through an observable map. attach seeds the map and the throttle time from
 * SharedPreferences. refresh probes the hosts, up to four at once through probe, and writes
 * both the map and the cache. cachedPing, signalLevel and sortKey read the map to label and rank
 * servers.
 */
package app.glass

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.mutableStateMapOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Pings the profile servers from the phone: two TCP connects to port 443 per host, the best
 *  time wins. Results are kept in a snapshot state map and cached in SharedPreferences. */
object ServerPinger {
    /** host -> best ping in ms. -1 = unreachable. */
    val results = mutableStateMapOf<String, Int>()
    /**
     * Set only when a round is stored, so a discarded round does not start the 90 s wait.
     */
    private var lastPingTime = 0L
    private var pingInProgress = false

    fun attach(ctx: Context) {
        try {
            // Cache layout is {"t": time, "res": {host: ms}}; a missing entry or bad JSON leaves
            // the current state as it is.
            val raw = ctx.getSharedPreferences("MetrixNativeApp", Context.MODE_PRIVATE).getString("srv_ping", null) ?: return
            val o = JSONObject(raw)
            lastPingTime = o.optLong("t")
            val res = o.optJSONObject("res") ?: return
            for (k in res.keys()) results[k] = res.optInt(k, -1)
        } catch (_: Exception) {}
    }

    /** Re-pings every known host at most once per 90 s unless forced. The probes go over an
     *  internet-capable non-VPN network when one is available. */
    suspend fun refresh(ctx: Context, force: Boolean = false) {
        // A forced call still returns while another round is running. Example: the last round was
        // 60 s ago and force is false, so 60 000 < 90 000 and nothing is probed.
        if (pingInProgress || (!force && System.currentTimeMillis() - lastPingTime < 90_000L)) return
        pingInProgress = true
        try {
            // Profiles without a host are dropped, and a repeated host is probed once.
            val hosts = NativeVpnBridge.listProfiles().mapNotNull { it.host }.distinct()
            if (hosts.isEmpty()) return
            // Internet-capable networks that are not a VPN; a validated one is preferred.
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val candidates = cm.allNetworks.filter { n ->
                cm.getNetworkCapabilities(n)?.let { caps ->
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                } == true
            }
            val network = candidates.firstOrNull {
                cm.getNetworkCapabilities(it)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
            } ?: candidates.firstOrNull()
            // Without a separate network, skip probing while the VPN is on or auto-connect is ready.
            if (network == null && (AppSettings.isVpnEnabled || AppSettings.isAutoConnectReady)) return
            // Limits concurrent probes to four; each probe may take two 1.8 s connects plus name
            // resolution.
            val gate = kotlinx.coroutines.sync.Semaphore(4)
            val measured = withContext(Dispatchers.IO) {
                coroutineScope {
                    hosts.map { host ->
                        async { gate.withPermit { host to probe(host, network) } }
                    }.awaitAll()
                }
            }
            // If no host answered, keep the older results when the VPN is on or results exist.
            if (measured.none { it.second >= 0 }
                && (AppSettings.isVpnEnabled || results.isNotEmpty())) return
            lastPingTime = System.currentTimeMillis()
            val resJson = JSONObject()
            // Hosts missing from this round keep their older entries in results, but the saved
            // cache holds only this round.
            for ((host, ms) in measured) { results[host] = ms; resJson.put(host, ms) }
            ctx.getSharedPreferences("MetrixNativeApp", Context.MODE_PRIVATE).edit()
                .putString("srv_ping", JSONObject().put("t", lastPingTime).put("res", resJson).toString()).apply()
        } finally {
            // Runs on every exit, including early returns and exceptions, so later calls are not
            // blocked.
            pingInProgress = false
        }
    }

    /**
     * Zero and -1 are filtered out; probe never yields 0 for a success.
     */
    fun cachedPing(server: ServerInfo): Int? = server.host?.let { results[it] }?.takeIf { it > 0 }

    fun signalLevel(server: ServerInfo): Int {
        // Without a host or a result, the server's own default is used. Example: 200 ms gives 3,
        // 450 gives 2, and 600 or unreachable gives 1.
        val ms = server.host?.let { results[it] } ?: return server.defaultBucket
        return when {
            ms < 0 -> 1; ms <= 150 -> 4; ms <= 300 -> 3; ms <= 500 -> 2; else -> 1
        }
    }

    /** Measured pings sort first, then 10000 + the server's rank; the rest get 99999. */
    fun sortKey(server: ServerInfo): Int {
        // Example: 120 ms sorts as 120, an unmeasured server of rank 3 as 10003, and one with rank
        // 0 or below as 99999.
        val ms = cachedPing(server)
        if (ms != null) return ms
        return if (server.rank > 0) 10_000 + server.rank else 99_999
    }

    private fun probe(host: String, network: Network?): Int {
        return try {
            // Resolve on the chosen network when there is one. The port is the ping port setting
            // (this machine's stand-in in runs and tests).
            val ip = (network?.getAllByName(host) ?: InetAddress.getAllByName(host)).first()
            var best = Int.MAX_VALUE
            repeat(2) {
                // A socket from the chosen network's factory is bound to that network rather than
                // the VPN.
                val socket = network?.socketFactory?.createSocket() ?: Socket()
                val start = System.nanoTime()
                socket.use { it.connect(InetSocketAddress(ip, ServerApi.pingPort), 1800) }
                // Nanoseconds become whole milliseconds, raised to at least 1, so a
                // sub-millisecond connect still counts as reachable.
                val ms = ((System.nanoTime() - start) / 1_000_000L).toInt().coerceAtLeast(1)
                if (ms < best) best = ms
            }
            // Any failure in resolving or in either connect makes the whole probe -1, even if the
            // first connect succeeded.
            if (best == Int.MAX_VALUE) -1 else best
        } catch (_: Exception) { -1 }
    }
}
