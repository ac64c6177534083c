/*
 * Resolves a relay IP for a location key, and optionally a region, from three layers: IPs learned
 * on the device, a list downloaded from a server, and a seed bundled in the app assets. The first
 * two are kept as JSON strings in one SharedPreferences file and reparsed on every call. The
 * server list is refreshed at most every six hours. loadSeed must run first; until it does,
 * lookups return null or "not started", and writes and refreshes are ignored. Every IP passes
 * isPublicIp before it is stored or returned.
 */
package app.glass

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** The relay cache under the name the connection code uses. */
typealias ProfileSync = RelayIpCache

object RelayIpCache {
    private const val PREF = "MxRelayIps"
    private const val REMOTE = "remote"
    private const val LEARNED = "learned"

    private lateinit var prefs: SharedPreferences
    /**
     * Set by loadSeed even when the asset is missing or malformed, and it guards every method that
     * touches prefs.
     */
    private var started = false

    private var bundledIps = JSONObject()
    private var bundledGeo = JSONObject()

    fun loadSeed(ctx: Context) {
        if (started) return
        prefs = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        try {
            val seed = JSONObject(
                ctx.assets.open("relay_seed.json").bufferedReader().use { it.readText() }
            )
            bundledIps = seed.optJSONObject("ips") ?: JSONObject()
            bundledGeo = seed.optJSONObject("geo") ?: JSONObject()
        } catch (_: Exception) {
        }
        started = true
    }

    /** App start: loads the seed, then refreshes the server list in [scope]. */
    fun start(ctx: Context, scope: CoroutineScope): Job {
        loadSeed(ctx)
        return scope.launch { refreshRemoteIps() }
    }

    // Accepts only dotted IPv4 addresses outside private, loopback, link-local, CGNAT,
    // multicast/reserved and benchmarking ranges.
    fun isPublicIp(ip: String?): Boolean {
        val parts = Regex("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$")
            .find(ip.orEmpty())?.groupValues?.drop(1)?.map { it.toInt() } ?: return false
        if (parts.any { it > 255 }) return false
        val a = parts[0]
        val b = parts[1]
        if (a == 0 || a == 10 || a == 127 || a >= 224) return false
        if (a == 100 && b in 64..127) return false
        if (a == 169 && b == 254) return false
        if (a == 172 && b in 16..31) return false
        if (a == 192 && b == 168) return false
        if (a == 198 && (b == 18 || b == 19)) return false
        return true
    }

    /**
     * A missing key or unparsable stored text yields an empty object instead of an exception.
     */
    private fun loadJson(key: String): JSONObject = try {
        JSONObject(prefs.getString(key, "{}") ?: "{}")
    } catch (_: Exception) {
        JSONObject()
    }

    /**
     * With a region, the lookup tries the learned "loc|region" entry and then the server's port
     * map for that region. After that, with or without a region, it tries the learned loc, the
     * server map and finally the bundled seed. The first public IPv4 found wins; otherwise the
     * result is null.
     */
    fun findRelayIp(loc: String?, region: String? = null): String? {
        if (loc == null || !started) return null
        if (!region.isNullOrEmpty()) {
            val learnedRegion = loadJson(LEARNED).optString("$loc|$region")
            if (isPublicIp(learnedRegion)) return learnedRegion
            val remotePort = loadJson(REMOTE).optJSONObject("ports")?.optString(region)
            if (isPublicIp(remotePort)) return remotePort
        }
        val learned = loadJson(LEARNED).optString(loc)
        if (isPublicIp(learned)) return learned
        val remote = loadJson(REMOTE).optJSONObject("map")?.optString(loc)
        if (isPublicIp(remote)) return remote
        val bundled = bundledIps.optString(loc)
        return if (isPublicIp(bundled)) bundled else null
    }

    fun rememberIp(
        loc: String?,
        ip: String,
        country: String,
        code: String,
        currentIp: String?,
        region: String?,
    ) {
        if (loc == null || !started) return
        // A new public IP is stored under loc and, when a region is given, also under
        // "loc|region". An IP equal to currentIp is skipped, and prefs are written only when a
        // value actually differs.
        if (isPublicIp(ip) && ip != currentIp) {
            val learned = loadJson(LEARNED)
            var changed = false
            if (learned.optString(loc) != ip) {
                learned.put(loc, ip)
                changed = true
            }
            if (!region.isNullOrEmpty() && learned.optString("$loc|$region") != ip) {
                learned.put("$loc|$region", ip)
                changed = true
            }
            if (changed) prefs.edit().putString(LEARNED, learned.toString()).apply()
        }
        // Geo entries are kept as [country, lowercased code] and rewritten only when either part
        // differs; for example, a code "DE" is stored as "de".
        if (country.isNotEmpty() && code.isNotEmpty()) {
            val geo = loadJson("geo")
            val existing = geo.optJSONArray(loc)
            if (existing == null || existing.optString(0) != country ||
                existing.optString(1) != code.lowercase()
            ) {
                geo.put(loc, JSONArray().put(country).put(code.lowercase()))
                prefs.edit().putString("geo", geo.toString()).apply()
            }
        }
    }

    /**
     * Learned geo wins over the bundled seed; an entry is used only when it has at least two
     * non-empty strings.
     */
    fun geoLocationFor(loc: String?): Pair<String, String>? {
        if (loc == null || !started) return null
        val learnedGeo = loadJson("geo").optJSONArray(loc)
        if (learnedGeo != null && learnedGeo.length() >= 2 &&
            learnedGeo.optString(0).isNotEmpty() && learnedGeo.optString(1).isNotEmpty()
        ) {
            return learnedGeo.getString(0) to learnedGeo.getString(1)
        }
        val seedGeo = bundledGeo.optJSONArray(loc)
        if (seedGeo != null && seedGeo.length() >= 2 &&
            seedGeo.optString(0).isNotEmpty() && seedGeo.optString(1).isNotEmpty()
        ) {
            return seedGeo.getString(0) to seedGeo.getString(1)
        }
        return null
    }

    /** The status line as the dev tools show it. */
    val profileSource: String get() = describeStatus()

    fun describeStatus(): String {
        if (!started) return "not started"
        val r = loadJson(REMOTE)
        val ts = r.optLong("ts")
        val ips = r.optJSONObject("map")?.length() ?: 0
        val ports = r.optJSONObject("ports")?.length() ?: 0
        // Age is whole minutes, truncated: a timestamp 1,850,000 ms old gives "30 min ago".
        val ageMin = if (ts > 0L) "${(System.currentTimeMillis() - ts) / 60000} min ago" else "never"
        val measured = loadJson(LEARNED).length()
        return "list from the server: $ips places, $ports nodes by port, $ageMin · measured on this phone: $measured · bundled: ${bundledIps.length()}"
    }

    /**
     * Runs on the IO dispatcher; any network, JSON or storage error is swallowed and leaves the
     * stored list unchanged.
     */
    suspend fun refreshRemoteIps() = withContext(Dispatchers.IO) {
        if (!started) return@withContext
        try {
            val cached = loadJson(REMOTE)
            // The stored list is reused while it is younger than six hours.
            if (cached.optLong("ts") > 0L &&
                System.currentTimeMillis() - cached.optLong("ts") < 21_600_000L
            ) {
                return@withContext
            }
            // Prefers the list with "locations"; otherwise falls back to the flat list.
            val json = RelayIpFetcher.fetchJson(
                ServerApi.relayListUrl("relay-ips-v2.json")
            )?.takeIf { it.has("locations") } ?: RelayIpFetcher.fetchJson(
                ServerApi.relayListUrl("relay-ips.json")
            ) ?: return@withContext
            // map holds one IP per location, ports holds one IP per key of the server's ports
            // object, and nodes holds every public IP per location.
            val outMap = JSONObject()
            val outPorts = JSONObject()
            val outNodes = JSONObject()
            val locations = json.optJSONObject("locations")
            if (locations != null) {
                val it = locations.keys()
                while (it.hasNext()) {
                    val loc = it.next()
                    val arr = locations.optJSONArray(loc) ?: continue
                    val good = JSONArray()
                    for (i in 0 until arr.length()) {
                        if (isPublicIp(arr.optString(i))) good.put(arr.getString(i))
                    }
                    if (good.length() > 0) {
                        // The first public entry of a location's array becomes its single map IP,
                        // so the list order decides which IP findRelayIp returns.
                        outMap.put(loc, good.getString(0))
                        outNodes.put(loc, good)
                    }
                }
                val ports = json.optJSONObject("ports")
                if (ports != null) {
                    val ot = ports.keys()
                    while (ot.hasNext()) {
                        val p = ot.next()
                        if (isPublicIp(ports.optString(p))) outPorts.put(p, ports.getString(p))
                    }
                }
            } else {
                // In the flat format, each top-level key maps directly to an IP, and ports and
                // nodes stay empty.
                val it = json.keys()
                while (it.hasNext()) {
                    val k = it.next()
                    if (isPublicIp(json.optString(k))) outMap.put(k, json.getString(k))
                }
            }
            // Nothing is written when no location has a public IP. The previous list and its stale
            // timestamp then survive, so the next call fetches again.
            if (outMap.length() > 0) {
                prefs.edit()
                    .putString(
                        REMOTE,
                        JSONObject()
                            .put("ts", System.currentTimeMillis())
                            .put("map", outMap)
                            .put("ports", outPorts)
                            .put("nodes", outNodes)
                            .toString(),
                    )
                    .apply()
            }
        } catch (_: Exception) {
        }
    }
}
