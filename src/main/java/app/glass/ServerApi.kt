/*
 * The outside services behind the exit-IP display, and the setting their addresses come from.
 * Every outside address the app probes (the trace text, generate_204, the IP-geo lookup, the relay
 * lists, the DNS test host and the server ping port) is read from the API base URL
 * (AccountApi.getBaseUrl: the api_base_url string, overridable by -Delbefen.api.base), so runs and
 * tests reach this machine, where the API stand-in answers them.
 *
 * The exit-IP lookup: GET <base>/ip answers {ip, country, countryCode, lat, lon} for the caller's
 * address; when it fails, the trace text's ip= and loc= lines give the address and the country
 * code, and GET <base>/ip/<addr> adds the geo data. One result per network kind (VPN or not) is
 * kept until clearCache.
 */
package app.glass

import com.elbefen.app.AccountApi
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

object ServerApi {
    private const val TIMEOUT_MS = 5000

    /** VPN on/off -> last exit IP found. */
    private val cache = ConcurrentHashMap<Boolean, IpInfo>()

    private val base: String get() = AccountApi.getBaseUrl().trimEnd('/')
    val traceUrl: String get() = "$base/cdn-cgi/trace"
    val generate204Url: String get() = "$base/generate_204"
    fun relayListUrl(file: String): String = "$base/$file"
    /** The host name the diagnostics resolve. */
    val dnsTestHost: String get() = URL(base).host
    /** The DNS test's UDP port: the base URL's port, 53 when it names none. */
    val dnsTestPort: Int get() = URL(base).port.takeIf { it > 0 } ?: 53
    /** The port a server's TCP ping dials: the base URL's port. */
    val pingPort: Int get() = URL(base).let { if (it.port > 0) it.port else it.defaultPort }

    fun clearCache() = cache.clear()

    /** The exit IP with geo data, or null when every lookup failed or [timeoutMs] ran out. */
    suspend fun resolveFallbackAsync(isVpn: Boolean, timeoutMs: Int): IpInfo? =
        cache[isVpn] ?: withTimeoutOrNull(timeoutMs.toLong()) {
            withContext(Dispatchers.IO) { fetchIpInfo(isVpn) }
        }

    /** The bare exit IP from the trace text, or null. */
    suspend fun resolveCountryAsync(isVpn: Boolean, timeoutMs: Int): String? =
        withTimeoutOrNull(timeoutMs.toLong()) { withContext(Dispatchers.IO) { trace()["ip"] } }

    /** Geo data for [ip] from the lookup service, or null. */
    suspend fun resolveWithDispatcher(ip: String, isVpn: Boolean): IpInfo? =
        withContext(Dispatchers.IO) { lookup("$base/ip/$ip") }

    /** Blocking: the exit IP through the lookup service, else through the trace text. */
    fun fetchIpInfo(isVpn: Boolean): IpInfo? {
        val info = lookup("$base/ip") ?: trace().let { t ->
            val ip = t["ip"] ?: return null
            lookup("$base/ip/$ip") ?: IpInfo(ip, "", t["loc"].orEmpty().lowercase(), 0.0, 0.0)
        }
        cache[isVpn] = info
        return info
    }

    private fun lookup(url: String): IpInfo? {
        val o = try { JSONObject(get(url) ?: return null) } catch (e: Exception) { return null }
        val ip = o.optString("ip").ifEmpty { return null }
        return IpInfo(ip, o.optString("country"), o.optString("countryCode").lowercase(),
            o.optDouble("lat", 0.0), o.optDouble("lon", 0.0))
    }

    /** The trace text's key=value lines; empty on failure. */
    private fun trace(): Map<String, String> = get(traceUrl).orEmpty().lines()
        .mapNotNull { l -> l.split('=', limit = 2).takeIf { it.size == 2 && it[1].isNotEmpty() } }
        .associate { it[0] to it[1] }

    /** The body of a 2xx answer, or null. */
    private fun get(url: String): String? = try {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = TIMEOUT_MS; c.readTimeout = TIMEOUT_MS; c.useCaches = false
        try {
            if (c.responseCode in 200..299) c.inputStream.bufferedReader().use { it.readText() } else null
        } finally { c.disconnect() }
    } catch (e: Exception) { null }
}
