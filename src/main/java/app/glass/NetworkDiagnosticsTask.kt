/*
 * Starts five independent coroutines in the given scope. Each one writes a Pair of success flag
 * and display text under a fixed key in the shared map. Rows appear as each check finishes, in any
 * order.
 */
package app.glass

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.elbefen.app.ApiClient
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the network checks in parallel. Each launch writes its own row into [results].
 */
internal fun CoroutineScope.runNetworkDiagnostics(
    results: SnapshotStateMap<String, Any?>
) {
    // VPN tunnel
    launch {
        val up = AppSettings.isVpnEnabled
        results["VPN tunnel"] = up to (if (up) "Connected" else "Not connected")
    }
    // Astrix servers reachability
    launch {
        val start = System.nanoTime()
        val resp = ApiClient.get("/time")
        // Any status from 200 to 499 counts as reachable because a client error still shows the
        // server answered, so 404 is ok.
        val ok = resp.getStatusCode() in 200..499
        val ms = (System.nanoTime() - start) / 1_000_000
        results["Astrix servers"] = ok to (
            if (resp.getStatusCode() > 0) ms.toString() + " ms" else "Unreachable"
        )
    }
    // DNS: resolves a fixed host name and shows the selected provider
    launch {
        val resolved = withContext(Dispatchers.IO) {
            try { InetAddress.getByName(ServerApi.dnsTestHost).getHostAddress() }
            catch (e: Exception) { null }
        }
        // The label comes from the stored provider setting, not from the lookup, and unknown
        // values fall to the default entry.
        val name = when (AppSettings.dnsMode) {
            "google" -> "8.8.8.8 \u00B7 Google"
            "adguard" -> "94.140.14.14 \u00B7 AdGuard"
            "opendns" -> "208.67.222.222 \u00B7 OpenDNS"
            "nextdns" -> "45.90.28.0 \u00B7 NextDNS"
            "quad9" -> "9.9.9.9 \u00B7 Quad9"
            else -> "1.1.1.1 \u00B7 Cloudflare"
        }
        // The row fails only when the lookup threw.
        results["DNS"] = (resolved != null) to (if (resolved == null) "Failed" else name)
    }
    // Public IP
    launch {
        val info = withContext(Dispatchers.IO) {
            try { ServerApi.fetchIpInfo(AppSettings.isVpnEnabled) }
            catch (e: Exception) { null }
        }
        val value = if (info == null) "Unknown" else (info.ip + " \u00B7 " + info.location())
        results["Public IP"] = (info != null) to value
    }
    // Internet reachability
    launch {
        val code = withContext(Dispatchers.IO) {
            try {
                val c = java.net.URL(ServerApi.generate204Url).openConnection() as java.net.HttpURLConnection
                c.setConnectTimeout(5000)
                c.setReadTimeout(5000)
                val rc = c.getResponseCode()
                c.disconnect()
                rc
            } catch (e: Exception) {
                -1
            }
        }
        // Redirects (3xx) count as ok. A 4xx or 5xx still shows "OK" text but with a failed flag,
        // while -1 from an exception shows "No access".
        val ok = code in 200..399
        results["Internet"] = ok to (if (code > 0) "OK" else "No access")
    }
}
