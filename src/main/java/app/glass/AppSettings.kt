/*
 * Runs the VPN session on a shared coroutine scope. Connect checks integrity and starts the
 * controller. Once connected, it records stats, probes latency and launches a traffic check that
 * may drop the tunnel again. Latency comes from two HTTP probes raced inside a polling loop with a
 * deadline. Shared flags such as isStopRequested, isConnected and isBusy tie the calls together,
 * so a stop requested during connect is acted on when the start returns.
 */
package app.glass

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elbefen.app.AccountApi
import com.elbefen.app.ApiClient
import com.elbefen.app.IntegrityChecker
import com.elbefen.app.BlackholeVpnService
import common.ProtocolStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** The other names the code uses for this one controller. */
typealias VpnController = AppSettings
typealias AppController = AppSettings
typealias SettingsHolder = AppSettings
typealias AppState = AppSettings
typealias ScreenRouter = AppSettings

/** Drives the VPN connection lifecycle, tunnel latency probing and account/server refresh. */
object AppSettings {
    private const val TAG = "AppSettings"

    /** Application context, handed over once by the app's start through attach. */
    lateinit var appContext: Context

    /** Scope for the app's background work; it lives as long as the process. */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val appScope: CoroutineScope get() = scope

    /** Takes the application context; later calls keep the first one. */
    fun attach(ctx: Context) {
        if (!::appContext.isInitialized) appContext = ctx.applicationContext
        WorkScheduler.openSheet = { n -> (exitCode == -1).also { if (it) exitCode = n } }
    }

    // Connection flags, held as Compose state so screens recompose on change.
    var isVpnEnabled by mutableStateOf(false)
    var isTunnelActive by mutableStateOf(false)
    var isTunnelUp by mutableStateOf(false)
    var isStopRequested by mutableStateOf(false)
    var isConnecting by mutableStateOf(false)
    var isDisconnecting by mutableStateOf(false)
    var isReconnecting by mutableStateOf(false)
    var isSwitchOn by mutableStateOf(false)
    var isBusy by mutableStateOf(false)
    /** Auto-connect is armed: a mode other than "off" is saved and an account is signed in. */
    val isAutoConnectReady: Boolean
        get() = ::appContext.isInitialized && AccountStore.INSTANCE.isLoggedIn &&
            appContext.getSharedPreferences("MetrixNativeApp", 0).getString("autoConnectMode", "off") != "off"
    /** Connected means the VPN reports up. */
    val isConnected: Boolean get() = isVpnEnabled
    /** Set while the app starts a session after sign-in or account switch, cleared by refreshSessionState. */
    var starting by mutableStateOf(false)
    /** A connect the user asked for that waits for the VPN permission prompt. */
    var vpnRequested by mutableStateOf(false)
    /** True while the connected notification/prompt for the running session is pending. */
    var pendingPrompt by mutableStateOf(false)
    /** The kill switch is the saved tunnelEnabled flag, read live so a toggle takes effect at once. */
    val killSwitch get() = ::appContext.isInitialized && FeatureStore.isTunnelEnabled(appContext)
    /** Auto-reconnect is ConfigFlags' autoReconnect flag, the one the search panel's row flips, read live. */
    var autoReconnect: Boolean
        get() = ConfigFlags.INSTANCE.autoReconnect
        set(value) { ConfigFlags.INSTANCE.autoReconnect = value }
    /** Set when the server answers 426 (app too old): the tunnel is kept blocked from the next boot on. */
    var killOnBootFlag by mutableStateOf(false)
    var useAutoPick by mutableStateOf(true)
    var linkHealthy by mutableStateOf(true)

    /** Tab channel: "home", "servers", "plans", "protection", "profile". */
    var homeTab by mutableStateOf("home")
    /** Sheet channel: the open sheet's id, -1 for none. */
    var exitCode by mutableStateOf(-1)
    /** Closes the notice sheet (340–342). */
    fun dismissNotice() = hideSheet()

    // Selected server and protocol.
    var selectedKey by mutableStateOf<String?>(null)
    /** Points the selection at a server key (auto-connect's target). */
    fun setSelectedServer(key: String) { selectedKey = key }
    var activeKey by mutableStateOf<String?>(null)
    var selectedProtocol by mutableStateOf("WIREGUARD")
    /** The protocol picker's choice (a SheetsKt2.protocolItems key), kept where the next start and the connect read it. */
    fun setProtocol(key: String) {
        selectedProtocol = key
        appContext.getSharedPreferences("MetrixNativeApp", 0).edit().putString("protocol", key).apply()
        // The connect's store knows one OPENVPN; UDP or TCP goes under its transport key.
        ProtocolStore.setProtocol(appContext, if (key.startsWith("OPENVPN")) "OPENVPN" else key)
        if (key.startsWith("OPENVPN_")) appContext.getSharedPreferences("MetrixSelectedProtocol", 0).edit().putString("transport", key.substringAfter('_').lowercase()).apply()
        askReconnect()
    }
    var selectedAccount by mutableStateOf<String?>(null)
    var selectedServerName by mutableStateOf<String?>(null)
    var savedServerName by mutableStateOf<String?>(null)
    val protocolName: String get() = selectedProtocol
    var serverPopularity by mutableStateOf<Map<String, Int>>(emptyMap())

    // Session times and traffic.
    var sessionStart by mutableStateOf(0L)
    /** The session's start, one value under both names: set when the tunnel comes up. */
    var connectedAt by ::sessionStart
    var sampleTime by mutableStateOf(0L)
    var sessionElapsed by mutableStateOf(0L)
    var rxRateKbps by mutableStateOf(0.0)
    var lastJitter by mutableStateOf(0.0)
    var lastLatencyMs by mutableStateOf(-1L)
    /** Time since the tunnel came up, as h:mm:ss. */
    fun getUptimeLabel(): String = ((System.currentTimeMillis() - connectedAt) / 1000).let { "%d:%02d:%02d".format(it / 3600, it / 60 % 60, it % 60) }
    /** The cipher of the selected protocol: WireGuard's is fixed, the others run AES-256-GCM. */
    fun getEncryption(): String = if (selectedProtocol.contains("wireguard", true)) "ChaCha20-Poly1305" else "AES-256-GCM"
    val receivedBytes: Long get() = sessionElapsed

    // Status line and error/toast text.
    var statusLine by mutableStateOf<String?>(null)
    var transientMessage by mutableStateOf("")

    /** Shows a short message; it clears itself after a few seconds. */
    fun showError(message: String) {
        transientMessage = message
        clearMessageLater(message)
    }

    fun updateStatus(status: String) { statusLine = status }

    fun logEvent(message: String) {
        Log.i(TAG, message)
        statusLine = message
    }

    /** Opens the sheet for a status code (the 3xx dialog ids). */
    fun reportStatusCode(code: Int) { exitCode = code }

    fun findSelectedServer(): ServerInfo? =
        ServerCatalog.listVisible().firstOrNull { it.key == selectedKey }

    /** Remembers the server of a successful connect as the saved one. */
    fun rememberServer(name: String) {
        savedServerName = name
        saveServer(appContext, name)
    }

    /** Re-reads the exit IP after a connect. */
    fun checkHostIP() { VpnConnectionManager.resetAndProbe() }

    /** Re-reads the IP shown on home, e.g. after the account is gone. */
    fun loadCurrentIpInfo() = checkHostIP()

    /** Ends the signed-in session: the tunnel goes down and the account is forgotten. */
    fun signOut() {
        if (isVpnEnabled) disconnect()
        AccountStore.INSTANCE.logout()
    }

    fun stopBlackholeService() {
        if (BlackholeVpnService.isRunning()) {
            appContext.startService(android.content.Intent(appContext, BlackholeVpnService::class.java).setAction("com.elbefen.app.BLACKHOLE_STOP"))
        }
    }

    /** After an unexpected drop with the kill switch on, traffic is blocked by the blackhole service. */
    fun enforceKillSwitch() {
        if (killSwitch && !BlackholeVpnService.isRunning()) {
            appContext.startService(android.content.Intent(appContext, BlackholeVpnService::class.java))
        }
    }

    /** Connects when an account is signed in and its quota is not used up. */
    fun startVpnIfAllowed() {
        if (!AccountStore.INSTANCE.isLoggedIn || AccountStore.INSTANCE.isQuotaExhausted) return
        isBusy = true
        connect()
    }

    fun disconnect() {
        isDisconnecting = true
        stopTunnel("user", "Disconnected", "")
    }

    /** Reads the user's connection settings into memory. */
    fun loadPreferences(ctx: Context) {
        val prefs = ctx.getSharedPreferences("MetrixNativeApp", 0)
        selectedProtocol = prefs.getString("protocol", selectedProtocol) ?: selectedProtocol
        savedServerName = prefs.getString("server", null)
        sortMode = prefs.getInt("sortMode", 0)
        favorites.clear(); favorites.addAll(prefs.getStringSet("favorites", emptySet())!!)
        homeCat = prefs.getString("homeCategory", homeCat) ?: homeCat
        val customDns = common.DnsSettings.getCustomDns(ctx)
        dnsKey = SheetsKt2.dnsAddresses.entries.firstOrNull { it.value == customDns }?.key ?: dnsKey
    }

    /** Starts the session state afresh (after sign-in, switch or logout). */
    fun refreshSessionState() {
        sessionStart = 0L; connectedAt = 0L; sessionElapsed = 0L
        rxRateKbps = 0.0; lastJitter = 0.0; lastLatencyMs = -1L
        starting = false
    }

    /** Selected server and account back to the signed-in account's defaults. */
    fun refreshDefaults() {
        selectedAccount = AccountStore.INSTANCE.uid.ifEmpty { null }
        selectedKey = savedServerName
        selectedServerName = savedServerName
    }

    /** True when a request through the tunnel reaches the backend. */
    fun checkTunnelLink(): Boolean = probeLatencyBlocking(AccountApi.baseUrl() + "/time") >= 0L

    private fun probeLatencyBlocking(url: String): Long = try {
        val t0 = System.currentTimeMillis()
        val c = java.net.URL(url).openConnection() as java.net.HttpURLConnection
        c.connectTimeout = 3000; c.readTimeout = 3000
        val code = c.responseCode
        c.disconnect()
        if (code in 200..499) System.currentTimeMillis() - t0 else -1L
    } catch (e: Exception) { -1L }

    /** Round-trip time of one request in ms, -1 on failure; backend requests carry the auth headers. */
    suspend fun probeLatency(url: String, backend: Boolean): Long = withContext(Dispatchers.IO) {
        try {
            val t0 = System.currentTimeMillis()
            val c = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            c.connectTimeout = 3000; c.readTimeout = 3000
            if (backend) AccountApi.applyAuthHeaders(c)
            val code = c.responseCode
            c.disconnect()
            if (code in 200..499) System.currentTimeMillis() - t0 else -1L
        } catch (e: Exception) { -1L }
    }

    // The engine façade behind a session.
    suspend fun start(ctx: Context): Boolean = NativeVpnBridge.connect(ctx)
    suspend fun stop(ctx: Context) { NativeVpnBridge.disconnect(ctx) }
    fun isRunning(ctx: Context): Boolean = NativeVpnBridge.isVpnActive(ctx)
    fun saveServer(ctx: Context, server: String?) {
        ctx.getSharedPreferences("MetrixNativeApp", 0).edit().putString("server", server).apply()
        NativeVpnBridge.setSelectedProfile(ctx, server)
    }

    // Tabs and sheets.
    fun navigateTo(tab: String) { homeTab = tab }
    fun openScreen(tab: String) { homeTab = tab }
    fun openPlans() { homeTab = "plans" }
    fun navigate(sheet: Int) { exitCode = sheet }
    fun hideSheet() { exitCode = -1 }
    fun showToast(message: String) = showError(message)
    // Billing's names for an account refresh (plan and status come from the server).
    fun refreshPlanState() = refreshAccount()
    fun refreshStatus() = refreshAccount()

    /** The app's 1 s connection monitor (quota cut-off, state reconcile, kill switch, auto-reconnect). */
    fun startConnectionMonitor(): Job = scope.launch { connectionMonitorJob() }

    /** The app's 1 s traffic poll (rates, link health, session bytes). */
    fun startTrafficPoll(): Job = scope.launch { trafficPollJob() }


    /** Polls the tunnel until a latency probe succeeds (RTT in ms), or -1 once the time runs out. */
    private suspend fun awaitTunnelLatency(timeoutMs: Long): Long = withContext(Dispatchers.IO) {
        // The loop also ends early if a stop is requested or the session is neither connected nor
        // connecting, and then returns -1 just like a timeout.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline && !isStopRequested && (isConnected || isConnecting)) {
            val latency = measureLatency()
            if (latency >= 0L) {
                return@withContext latency
            }
            // This pause sits between failed probes. Each probe's own duration also counts against
            // the deadline.
            delay(80L)
        }
        -1L
    }

    /** Races the backend time endpoint against a public trace endpoint; the first success wins, -1 if both fail. */
    private suspend fun measureLatency(): Long = withContext(Dispatchers.IO) {
        // The first probe to succeed completes this. Later complete calls have no effect, because
        // a deferred completes only once.
        val result = CompletableDeferred<Long>()
        val backendProbe = launch {
            val latency = probeLatency(AccountApi.baseUrl() + "/time", true)
            if (latency >= 0L) {
                result.complete(latency)
            }
        }
        val publicProbe = launch {
            // The public probe starts 120 ms late, which gives the backend probe a head start.
            delay(120L)
            val latency = probeLatency(ServerApi.traceUrl, false)
            if (latency >= 0L) {
                result.complete(latency)
            }
        }
        // This completes with -1 only after both probes end without success, so await cannot hang.
        // withContext still waits for every child, so a fast win returns only once the slower
        // probe finishes.
        launch {
            backendProbe.join()
            publicProbe.join()
            if (!result.isCompleted) {
                result.complete(-1L)
            }
        }
        result.await()
    }

    fun connect() {
        scope.launch {
            isConnecting = true
            val startedAt = System.currentTimeMillis()
            // The check is capped at 6 s and its result is discarded. A timeout simply lets the
            // start go ahead.
            withTimeoutOrNull(6000L) { IntegrityChecker.runIntegrityCheck(appContext) }
            val started = VpnController.start(appContext)
            isConnecting = false

            // A stop requested while the start was in flight overrides the start result.
            if (!isStopRequested) {
                // The tunnel counts as up if start reported success or the service is running
                // anyway.
                val up = started || VpnController.isRunning(appContext)
                isVpnEnabled = up
                isSwitchOn = up
                isBusy = false

                // The duration is measured from before the integrity check, so it includes that
                // wait. An empty reason means connected, and the two failure texts tell a
                // started-but-not-connected tunnel apart from a failed start.
                ConnectionStats.record(
                    selectedServerName ?: "Auto",
                    protocolName, isConnected,
                    System.currentTimeMillis() - startedAt,
                    if (isConnected) "" else if (started) "tunnel did not come up" else "connect failed",
                )
                if (isConnected) {
                    connectedAt = System.currentTimeMillis()
                    val serverName = selectedServerName
                    if (serverName != null) {
                        rememberServer(serverName)
                    }
                    VpnConnectionManager.resetAndProbe()
                    checkHostIP()
                    scope.launch { verifyTraffic() }
                } else if (!started) {
                    showError("Could not connect, try again")
                }
            } else {
                // a stop was requested while connecting: tear the tunnel down again
                isStopRequested = false
                VpnController.stop(appContext)
                isSwitchOn = false
                isBusy = false
            }
        }
    }

    /** Checks that traffic actually flows after connecting; drops the tunnel if nothing came through. */
    private suspend fun verifyTraffic() {
        val firstLatency = awaitTunnelLatency(3500L)
        if (!isConnected) return
        lastLatencyMs = firstLatency
        // Success within the first 3.5 s ends the check. A stored -1 marks a failed probe.
        if (firstLatency >= 0L) return

        val retryLatency = awaitTunnelLatency(8000L)
        if (!isConnected) return
        lastLatencyMs = retryLatency
        if (retryLatency < 0L) {
            // After both windows fail, up to 11.5 s in all, fewer than 8192 received bytes counts
            // as a dead tunnel and disconnects. More bytes means some data flows, so only a
            // warning is shown.
            if (receivedBytes < 8192L) {
                logEvent("No data through tunnel \u2014 disconnected")
                disconnect()
            } else {
                showError("Connected, but traffic is slow or blocked. Try another server or protocol")
            }
        }
    }

    fun stopTunnel(reason: String, status: String, message: String) {
        scope.launch {
            val stopJob = launch { VpnController.stop(appContext) }
            // give the service a short head start before the state flips to disconnected
            withTimeoutOrNull(350L) { stopJob.join() }
            isSwitchOn = false
            isVpnEnabled = false
            isReconnecting = false
            isBusy = false
            VpnConnectionManager.onDisconnected(reason)
            // This waits for the stop to finish fully before isRunning is read, so isSwitchOn
            // matches the real service state.
            stopJob.join()

            isDisconnecting = false
            isSwitchOn = VpnController.isRunning(appContext)
            updateStatus(status)
            showError(message)
        }
    }

    /**
     * Servers sort by lowest score first. sortedBy is stable, so ties keep their input order.
     */
    fun sortByRank(servers: List<ServerInfo>): List<ServerInfo> =
        servers.sortedBy { ServerPinger.sortKey(it) }

    /**
     * Servers missing from the popularity map count as 0 and sort last.
     */
    fun sortByPopularity(servers: List<ServerInfo>): List<ServerInfo> =
        servers.sortedByDescending { serverPopularity[it.id] ?: 0 }

    fun refreshAccount() {
        scope.launch {
            val response = ApiClient.get("/account/" + AccountStore.INSTANCE.uid)
            val json = response.json()
            // If the response has no JSON, the account update is skipped but the UI still
            // refreshes.
            if (json != null) {
                AccountStore.INSTANCE.applyProfile(json)
            }
            AccountStore.INSTANCE.refreshPlan(appContext)
            if (!isConnected && !isConnecting) {
                val savedServer = savedServerName
                if (savedServer != null) {
                    // && binds tighter than ||. So the saved server is cleared when the account is
                    // inactive, or when it is active and the saved name is exactly this one
                    // server.
                    if (AccountStore.INSTANCE.isPro && savedServer == "Germany \u2014 Frankfurt" || !AccountStore.INSTANCE.isPro) {
                        savedServerName = null
                        VpnController.saveServer(appContext, null)
                    }
                }
            }
        }
    }

    fun loadServerPopularity() {
        scope.launch {
            val json = ApiClient.get("/server-popularity").json() ?: return@launch
            // This replaces the whole map. optInt turns a non-numeric value into 0.
            serverPopularity = json.keys().asSequence().associateWith { json.optInt(it) }
        }
    }

    fun sendReport(message: String) {
        scope.launch(Dispatchers.IO) {
            try {
                AccountApi.sendReport(AccountStore.INSTANCE.uid, message, "")
            } catch (e: Throwable) {
                // best effort: a failed report is ignored
            }
        }
    }

    // Exit IP: VpnConnectionManager writes it, the home card reads it.
    var vpnIp by mutableStateOf<IpInfo?>(null)
    var homeIp by mutableStateOf<IpInfo?>(null)
    /** Traffic leaves directly, what the exit-IP code calls proxy mode: the VPN is off. */
    val isProxyRouting: Boolean get() = !isVpnEnabled
    /** DNS provider key: cloudflare, google, adguard, opendns, nextdns or quad9. Set, its resolver becomes the tunnels' custom DNS (common.DnsSettings). */
    private var dnsKey by mutableStateOf("cloudflare")
    var dnsMode: String
        get() = dnsKey
        set(key) {
            dnsKey = key
            appContext.getSharedPreferences("MetrixNativeApp", 0).edit().putString("customDns", SheetsKt2.dnsAddresses[key]).apply()
            askReconnect()
        }

    /** The last exit IP of a kind ("my" = home, "vpn"), kept across runs. */
    fun storeIp(kind: String, info: IpInfo) {
        appContext.getSharedPreferences("MetrixNativeApp", 0).edit().putString("ip_$kind", org.json.JSONObject()
            .put("ip", info.ip).put("country", info.country).put("flag", info.flag)
            .put("lat", info.lat).put("lon", info.lon).toString()).apply()
    }

    fun getCachedIp(kind: String): IpInfo? = try {
        val o = org.json.JSONObject(appContext.getSharedPreferences("MetrixNativeApp", 0).getString("ip_$kind", null)!!)
        IpInfo(o.getString("ip"), o.optString("country"), o.optString("flag"), o.optDouble("lat"), o.optDouble("lon"))
    } catch (e: Exception) { null }

    // Server list: search, sort mode (0 ping, 1 popular, 2 name), favourites and open regions.
    var searchQuery by mutableStateOf("")
    var focusSearch by mutableStateOf(false)
    var sortMode by mutableStateOf(0)
    val sortLabels = listOf("Ping", "Popular", "A\u2013Z")
    val favorites = androidx.compose.runtime.mutableStateListOf<String>()
    val regions = androidx.compose.runtime.mutableStateListOf<String>()
    var isTourActive by mutableStateOf(false)
    val tourAnchors = androidx.compose.runtime.mutableStateMapOf<String, androidx.compose.ui.geometry.Rect>()

    fun cycleSortMode(ctx: Context) {
        sortMode = (sortMode + 1) % sortLabels.size
        ctx.getSharedPreferences("MetrixNativeApp", 0).edit().putInt("sortMode", sortMode).apply()
    }

    fun toggleFavorite(ctx: Context, key: String) {
        if (!favorites.remove(key)) favorites.add(key)
        ctx.getSharedPreferences("MetrixNativeApp", 0).edit().putStringSet("favorites", favorites.toSet()).apply()
    }

    /** Picks Auto (no fixed server) and connects. */
    fun connectAuto(ctx: Context) {
        selectedKey = null; selectedServerName = null
        saveServer(ctx, null)
        startVpnIfAllowed()
    }

    /** Picks [server] and connects to it. */
    fun connectTo(ctx: Context, server: ServerInfo) {
        selectedKey = server.key; selectedServerName = server.key
        saveServer(ctx, server.key)
        startVpnIfAllowed()
    }

    /** Popularity per server key, from the API's /server-popularity. */
    fun popularSize(): Map<String, Int> = serverPopularity
    fun refreshPopular() = loadServerPopularity()

    // Home card and sheet members.
    /** The kill switch's blackhole service holds traffic while the tunnel is down. */
    fun isTrafficBlocked(): Boolean = BlackholeVpnService.isRunning()

    /** Whole seconds as hh:mm:ss. */
    fun formatDuration(seconds: Long): String = "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)

    /** The home pill: disconnects when up, else connects unless a start is already running. */
    fun toggleConnection() { if (isConnected) disconnect() else if (!isBusy) startVpnIfAllowed() }

    /** Picks the server [key] (a recents chip, listed or not) and connects to it. */
    fun startConnect(ctx: Context, key: String) {
        selectedKey = key; selectedServerName = key
        saveServer(ctx, key)
        startVpnIfAllowed()
    }

    /** Home category (sheet 20): what the home card's recents row lists. */
    private var homeCat by mutableStateOf("recent")
    fun getHomeCategory(): String = homeCat
    fun setHomeCategory(key: String) {
        homeCat = key
        appContext.getSharedPreferences("MetrixNativeApp", 0).edit().putString("homeCategory", key).apply()
    }

    /** The recents row's keys for the home category, at most ConfigFlags.LIMIT. */
    fun sortedLocations(servers: List<ServerInfo>): List<String> = when (homeCat) {
        "favorites" -> favorites.toList()
        "ping" -> sortByRank(servers).map { it.key }
        "popular" -> sortByPopularity(servers).map { it.key }
        else -> ConnectionStats.recent().filter { it.ok && it.server != "Auto" }.map { it.server }.distinct()
    }.take(ConfigFlags.LIMIT)

    /** What the reconnect sheet (302) runs on Reconnect. */
    var pendingAction: (() -> Unit)? = null

    /** A protocol or DNS change takes effect on a new tunnel: while connected, sheet 302 offers the reconnect. */
    private fun askReconnect() { if (isConnected) { pendingAction = ::reconnect; exitCode = 302 } }

    /** Restarts the tunnel so a changed protocol or DNS takes effect. */
    fun reconnect() {
        scope.launch {
            isReconnecting = true
            stop(appContext)
            isVpnEnabled = false
            isReconnecting = false
            startVpnIfAllowed()
        }
    }

    /** Clears the transient message after a few seconds unless it has been replaced meanwhile. */
    private fun clearMessageLater(message: String) {
        scope.launch {
            delay(4000L)
            // The message is cleared only while the text still equals this one, so any different
            // text set meanwhile stays.
            if (transientMessage == message) {
                transientMessage = ""
            }
        }
    }
}
