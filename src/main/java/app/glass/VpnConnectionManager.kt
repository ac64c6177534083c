/*
 * Tracks the connection's exit IP and publishes it as either the VPN IP or the home IP, while a
 * 9-second timer shows a spinner until a result arrives. Each connect request increments a shared
 * generation counter and launches coroutine probes that look up the exit IP. A failed probe
 * retries after a short pause, then falls back to a slower country lookup, and finally to a
 * watchdog that probes again at growing intervals. Every coroutine captures the generation when it
 * starts and stops quietly once a newer request has changed it, so only the latest attempt writes
 * state. While VPN is on, a background loop rechecks the exit IP and reapplies it when it changes.
 */
package app.glass

import app.WidgetHelper
import com.elbefen.app.AccountApi
import com.elbefen.app.VpnWidgetProvider
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Централизованное управление подключением к VPN/серверу */
object VpnConnectionManager {

    private val MAX_ATTEMPTS = 8
    /**
     * Index into watchdogDelays. Each scheduled watchdog advances it, and only applyServer resets
     * it to 0, so at most four watchdog runs happen between successful applies.
     */
    private var retryStep = 0
    private var connectJob: Job? = null
    private var watchdogJob: Job? = null
    /**
     * Incremented by every new attempt. Coroutines compare their captured copy with it and drop
     * their result when the two differ.
     */
    private var generation = 0
    /**
     * Counts backoff repeats for forcedServer and indexes backoffDelays. It is reset by connectTo
     * and when the exit country no longer matches.
     */
    private var serverIndex = 0
    /**
     * Compared with the country of a proxy probe's result. While the two match, the probe repeats
     * after a backoff.
     */
    private var forcedServer: String? = null

    /** Паузы между неудачными попытками probe */
    private val probeDelays = longArrayOf(300, 800, 1500)
    /**
     * Indexed by retryStep, so successive watchdogs wait 4s, 10s, 25s and then 60s.
     */
    private val watchdogDelays = longArrayOf(4000, 10000, 25000, 60000) // поздний watchdog

    private val backoffDelays = longArrayOf(1500, 2000, 2500) // при повторе для forcedServer

    /**
     * Indexed by classicStep capped at 3, so steps 0 to 3 get 8, 10, 12 and 15 seconds.
     */
    private val connectTimeouts = intArrayOf(8000, 10000, 12000, 15000) // адаптивные таймауты
    private var currentHost: String? = null
    private var pingJob: Job? = null
    /**
     * Counts consecutive unchanged IP results from the home watch.
     */
    private var homeCheckCount = 0
    /**
     * Counts every home-watch pass on the home tab and is used modulo 3 to throttle lookups.
     */
    private var failCount = 0
    private var vpnActive = false // true после первого applyServer при VPN
    private var skipNextProbe = false // true, если resolveServer нашёл сервер в connectToBest
    private var sessionCounter = 0 // защита от гонки при быстрых переключениях

    /** Scale timeout by perf level: level 0 doubles it */
    fun scaleTimeout(ms: Long): Long = if (ConfigFlags.INSTANCE.getPerfLevel() == 0) ms * 2 else ms

    private fun getScope(): CoroutineScope = AppSettings.scope

    /** Задержка с ранним выходом при успешном ответе 2xx */
    private fun runAfterDelay(ms: Long, action: () -> Unit) {
        // The flag makes the action run at most once, whichever comes first: the timer or the
        // first 2xx response.
        var done = false
        val onceAction: () -> Unit = { if (!done) { done = true; action() } }
        getScope().launch { delay(ms); onceAction() }
        getScope().launch(Dispatchers.IO) {
            // Runs up to 10 checks, each bounded by 250ms connect and read timeouts plus a 100ms
            // pause, and ends early once the action has run.
            repeat(10) {
                if (done) return@launch
                val ok = try {
                    val conn = URL(ServerApi.traceUrl)
                        .openConnection() as HttpURLConnection
                    conn.connectTimeout = 250
                    conn.readTimeout = 250
                    // The connection is disconnected before the error is rethrown, and the outer
                    // catch turns the error into false.
                    val code = try { conn.responseCode } catch (e: Throwable) { conn.disconnect(); throw e }
                    conn.disconnect()
                    code in 200..299
                } catch (e: Exception) { false }
                // The action is switched back to the Main dispatcher before it runs.
                if (ok) { withContext(Dispatchers.Main) { onceAction() }; return@launch }
                delay(100)
            }
        }
    }

    /** Повтор, только если эта попытка ещё актуальна и VPN по-прежнему включён */
    private fun retryIfCurrent(myGeneration: Int) {
        // Passing null makes scheduleProbe open a fresh generation instead of reusing this one.
        if (myGeneration == generation && AppSettings.isVpnEnabled) scheduleProbe(0, null)
    }

    /** Сбросить и запустить подключение */
    fun resetAndProbe() { connectToBest(); startHomeWatch() }

    /** Переподключение с задержкой */
    fun connectWithDelay(exclude: String?) { cancelHomeWatch(); connectTo(exclude, 200) }

    /** Автоматическое подключение */
    fun connectAutomatically() {
        if (AppSettings.isVpnEnabled) { connectToBest(); startHomeWatch() }
        else { connectTo(null, 0) }
    }

    /** Подключиться к лучшему серверу (IP-based) */
    private fun connectToBest() {
        // Bumping the generation makes in-flight probes from earlier attempts discard their
        // results.
        generation++; ServerApi.clearCache()
        vpnActive = false; AppSettings.vpnIp = null // очистить старый IP
        startDisconnectTimer()
        val relay = resolveServer(AppSettings.activeKey)
        // When a relay is resolved, the next null-generation scheduleProbe skips restarting the
        // disconnect timer, once.
        skipNextProbe = relay != null
        val genOnce = generation
        // The session number is changed only by connectTo and connectToBest, so a later request
        // voids this optimistic display.
        val mySession = ++sessionCounter
        // Оптимистичный показ IP: 250мс, только если сессия ещё актуальна
        relay?.let { r ->
            getScope().launch {
                delay(250)
                if (mySession != sessionCounter) return@launch
                // The guessed IP is shown only if VPN is still on and no real result has been
                // applied. Cancelling connectJob stops the 9-second fallback.
                if (AppSettings.isVpnEnabled && !vpnActive) {
                    AppSettings.vpnIp = r
                    AppSettings.starting = false
                    connectJob?.cancel()
                }
            }
        }
        // After 700ms, or earlier on a 2xx reply, a real probe runs if no newer request has
        // started.
        runAfterDelay(700) { retryIfCurrent(genOnce) }
    }

    /** Сервер по известному IP выхода (или по профилю) с данными выбранного сервера */
    private fun resolveServer(key: String?): IpInfo? {
        // Порт берётся только если он состоит из одних цифр
        val port = AccountApi.lastEndpoint?.substringBefore(':')
            ?.takeIf { it.isNotEmpty() && it.all { c -> c.isDigit() } }
        val ip = AccountApi.lastIp.takeIf { ProfileSync.isPublicIp(it) }
            ?: ProfileSync.findRelayIp(key, port)
            ?: return null
        // Any missing piece makes the result null. Country and flag come from the profile, and
        // coordinates come from the selected server.
        val geo = ProfileSync.geoLocationFor(key) ?: return null
        val selected = AppSettings.findSelectedServer() ?: return null
        return IpInfo(ip, geo.first, geo.second, selected.lat, selected.lon)
    }

    /** Подключиться с указанием сервера (исключить [exclude]) */
    private fun connectTo(exclude: String?, initialDelay: Long) {
        // The excluded value becomes forcedServer, and the backoff sequence restarts from 1500ms.
        generation++; ServerApi.clearCache(); forcedServer = exclude; serverIndex = 0
        startDisconnectTimer()
        val genOnce = generation
        val mySession = ++sessionCounter
        // Оптимистичный показ IP: 250мс, только если сессия ещё актуальна
        val homeIp = AppSettings.getCachedIp("my")
        // The cached home IP is shown only if it has both an IP and a country.
        if (homeIp != null && homeIp.ip.isNotEmpty() && homeIp.country.isNotEmpty()) {
            getScope().launch {
                delay(250)
                if (mySession != sessionCounter) return@launch
                // Applies only with VPN off and proxy routing on. Clearing skipNextProbe lets a
                // later retry restart the disconnect timer.
                if (!AppSettings.isVpnEnabled && AppSettings.isProxyRouting) {
                    AppSettings.homeIp = homeIp
                    AppSettings.starting = false
                    connectJob?.cancel()
                    skipNextProbe = false
                }
            }
        }
        // After the initial delay, probes with this generation without bumping it. This is skipped
        // if a newer request has arrived.
        getScope().launch {
            delay(initialDelay)
            if (genOnce == generation) scheduleProbe(0, genOnce)
        }
    }

    /** After a disconnect: the VPN IP goes, and the home IP is looked up again. */
    fun onDisconnected(reason: String) = connectWithDelay(null)

    /** Повтор подключения при ошибке */
    fun retryConnect() { scheduleProbe(0, null) }

    /** Таймер отключения — показывает спиннер если IP не пришёл за 9с */
    private fun startDisconnectTimer() {
        // Each call restarts the 9s window. On expiry it shows the fallback data and arms the
        // watchdog.
        AppSettings.starting = true
        connectJob?.cancel()
        watchdogJob?.cancel(); watchdogJob = null
        connectJob = getScope().launch {
            delay(9000)
            AppSettings.starting = false
            restoreDefaultServer()
            scheduleWatchdog()
        }
    }

    /**
     * Восстановить сервер по умолчанию при таймауте/ошибке.
     * При VPN — взять данные выбранного сервера.
     * При прокси — использовать кэшированный home IP.
     */
    private fun restoreDefaultServer() {
        AppSettings.starting = false
        if (AppSettings.isVpnEnabled) {
            // Fills only when nothing is shown yet. The VPN fallback carries an empty IP string,
            // with the selected server's country and coordinates.
            if (AppSettings.vpnIp == null) {
                AppSettings.findSelectedServer()?.let { s ->
                    AppSettings.vpnIp = IpInfo("", s.country, s.flag, s.lat, s.lon)
                }
            }
        } else {
            if (AppSettings.homeIp == null) {
                val cached = AppSettings.getCachedIp("my")
                if (cached != null) AppSettings.homeIp = cached
            }
        }
    }

    /**
     * classicStep counts failed lookups in this chain. A null gen starts a new generation, which
     * also restarts the disconnect timer unless skipNextProbe is consumed.
     */
    private fun scheduleProbe(classicStep: Int, gen: Int?) {
        val genValue = if (gen != null) { gen } else {
            generation++; ServerApi.clearCache()
            if (skipNextProbe) { skipNextProbe = false } else { startDisconnectTimer() }; generation
        }
        getScope().launch {
            val isVpn = AppSettings.isVpnEnabled
            val timeout = connectTimeouts[classicStep.coerceAtMost(3)]
            val ip = ServerApi.resolveFallbackAsync(isVpn, timeout)
            // A result that arrives after a newer attempt has started is dropped.
            if (genValue != generation) return@launch

            if (ip != null) {
                // Прокси: если страна совпала с forcedServer — повторить после паузы
                if (!isVpn && forcedServer != null) {
                    val exitCountry = ip.country
                    // Example with forcedServer "DE": successive "DE" results wait 1500, 2000 and
                    // 2500ms before reprobing. On a fourth match serverIndex is 3, so that result
                    // is applied and forcedServer is cleared.
                    if (exitCountry == forcedServer && serverIndex < backoffDelays.size) {
                        val backoff = backoffDelays[serverIndex++]
                        delay(backoff)
                        if (genValue == generation) scheduleProbe(0, genValue)
                        return@launch
                    }
                    forcedServer = null; serverIndex = 0
                }
                applyServer(ip, isVpn)
                return@launch
            }
            // Ошибка: если исчерпали попытки — connectWithRetry, иначе следующий probe
            if (classicStep >= probeDelays.size) {
                connectWithRetry(genValue, isVpn)
            } else {
                delay(probeDelays[classicStep])
                if (genValue == generation) scheduleProbe(classicStep + 1, genValue)
            }
        }
    }

    /** Применить сервер: при VPN — как VPN IP (с данными выбранного сервера), при прокси — как home IP */
    private fun applyServer(server: IpInfo, isVpn: Boolean) {
        // A VPN result with no country, or with both coordinates at zero, is completed from the
        // profile and the selected server.
        val valid = if (isVpn && (server.country.isEmpty() || server.lat == 0.0 && server.lon == 0.0))
            fillFromSelected(server)
        else
            server
        if (isVpn) {
            AppSettings.vpnIp = valid
            val key = AppSettings.activeKey
            // Remembers the IP per key, with the home IP and the endpoint prefix, for later use by
            // resolveServer.
            ProfileSync.rememberIp(key, valid.ip, valid.country, valid.flag,
                AppSettings.homeIp?.ip,
                AccountApi.lastEndpoint?.substringBefore(':'))
            AppSettings.storeIp("vpn", valid)
            vpnActive = true
        } else {
            AppSettings.homeIp = valid
            AppSettings.vpnIp = null
            // Stored only with a country, which connectTo's optimistic display requires.
            if (valid.country.isNotEmpty()) AppSettings.storeIp("my", valid)
        }
        currentHost = valid.ip
        // Widgets update only for a non-empty IP. Their errors are swallowed so the final step
        // still runs.
        if (valid.ip.isNotEmpty()) {
            try {
                WidgetHelper.updateIp(AppSettings.appContext, valid.ip)
                VpnWidgetProvider.updateAll(AppSettings.appContext)
            } catch (e: Throwable) { }
        }
        // Stops the disconnect timer and resets the watchdog so its next run starts at 4s again.
        connectJob?.cancel(); AppSettings.starting = false; retryStep = 0
        watchdogJob?.cancel(); watchdogJob = null
    }

    /** Дополнить страну и флаг данными профиля, координаты — данными выбранного сервера */
    private fun fillFromSelected(server: IpInfo): IpInfo {
        val geo = ProfileSync.geoLocationFor(AppSettings.activeKey)
        // Without a selected server, the input is returned unchanged. Otherwise existing country
        // and flag are kept, then the profile's, then the selected server's, and coordinates are
        // always replaced.
        val selected = AppSettings.findSelectedServer() ?: return server
        val country = server.country.ifEmpty { geo?.first ?: selected.country }
        val flag = server.flag.ifEmpty { geo?.second ?: selected.flag }
        return server.copy(country = country, flag = flag, lat = selected.lat, lon = selected.lon)
    }

    /** Определить IP с таймаутом 8с и применить сервер; при неудаче — watchdog */
    private suspend fun connectWithRetry(genOnce: Int, isVpn: Boolean) {
        val relay = ServerApi.resolveCountryAsync(isVpn, 8000)
        // The generation is rechecked after each suspension so a stale attempt writes nothing.
        if (genOnce != generation) return

        if (relay == null) {
            // Не удалось определить — показать фоллбек и watchdog
            restoreDefaultServer(); scheduleWatchdog(); return
        }
        val resolved = ServerApi.resolveWithDispatcher(relay, isVpn)
        if (genOnce != generation) return
        // If the dispatcher lookup fails, the bare IP is applied with empty geo data, which VPN
        // mode then fills. The watchdog keeps retrying from 4s, since applyServer has just reset
        // retryStep.
        applyServer(resolved ?: IpInfo(relay, "", "", 0.0, 0.0), isVpn)
        if (resolved == null) scheduleWatchdog()
    }

    /** Watchdog — автоматический повтор подключения с задержкой */
    private fun scheduleWatchdog() {
        // Only one watchdog can be pending at a time, and after four runs without an apply none is
        // scheduled.
        if (watchdogJob != null || retryStep >= watchdogDelays.size) return
        val step = retryStep++
        watchdogJob = getScope().launch {
            // The job is cleared before probing so a failure in that probe can arm the next step.
            delay(watchdogDelays[step]); watchdogJob = null
            scheduleProbe(0, null)
        }
    }

    // ── Периодическая проверка Home IP каждые 8с ────────────────────

    /** Проверять Home IP каждые 8с, но обновлять geo только если IP изменился */
    private fun startHomeWatch() {
        cancelHomeWatch()
        pingJob = getScope().launch {
            while (true) {
                // Waits 8s, or 16s at performance level 0.
                delay(scaleTimeout(8000))
                if (!AppSettings.isVpnEnabled) return@launch
                // Passes off the home tab still sleep but do no lookup.
                if (AppSettings.homeTab != "home") continue
                failCount++
                // После 5 неизменных проверок — только каждая 3-я
                if (homeCheckCount >= 5 && failCount % 3 != 0) continue
                val ip = ServerApi.resolveCountryAsync(true, 6000) ?: continue
                val prev = currentHost
                // The first result only records a baseline.
                if (prev == null || prev.isEmpty()) { currentHost = ip; continue }
                if (ip == prev) { homeCheckCount++; continue }
                homeCheckCount = 0
                // Bumping the generation makes in-flight probes discard their results in favour of
                // this change.
                currentHost = ip; generation++
                val myGen = generation
                val relay = ServerApi.resolveWithDispatcher(ip, isVpn = true)
                if (myGen != generation || !AppSettings.isVpnEnabled) continue
                applyServer(relay ?: IpInfo(ip, "", "", 0.0, 0.0), isVpn = true)
            }
        }
    }

    /**
     * Clears the baseline and counters so the next watch starts fresh.
     */
    private fun cancelHomeWatch() {
        pingJob?.cancel(); pingJob = null; currentHost = null; homeCheckCount = 0; failCount = 0
    }

}
