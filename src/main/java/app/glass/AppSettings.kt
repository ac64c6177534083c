/*
 * Runs the VPN session on a shared coroutine scope. Connect checks integrity and starts the
 * controller. Once connected, it records stats, probes latency and launches a traffic check that
 * may drop the tunnel again. Latency comes from two HTTP probes raced inside a polling loop with a
 * deadline. Shared flags such as isStopRequested, isConnected and isBusy tie the calls together,
 * so a stop requested during connect is acted on when the start returns.
 */
package app.glass

import com.elbefen.app.AccountApi
import com.elbefen.app.ApiClient
import com.elbefen.app.IntegrityChecker
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Drives the VPN connection lifecycle, tunnel latency probing and account/server refresh. */
object AppSettings {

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
            val latency = probeLatency("https://1.1.1.1/cdn-cgi/trace", false)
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
            val startedAt = System.currentTimeMillis()
            // The check is capped at 6 s and its result is discarded. A timeout simply lets the
            // start go ahead.
            withTimeoutOrNull(6000L) { IntegrityChecker.verify(appContext) }
            val started = VpnController.start(appContext)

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
        servers.sortedBy { ServerRanking.score(it) }

    /**
     * Servers missing from the popularity map count as 0 and sort last.
     */
    fun sortByPopularity(servers: List<ServerInfo>): List<ServerInfo> =
        servers.sortedByDescending { serverPopularity[it.id] ?: 0 }

    fun refreshAccount() {
        scope.launch {
            val response = ApiClient.get("/account/" + Account.id())
            val json = response.json()
            // If the response has no JSON, the account update is skipped but the UI still
            // refreshes.
            if (json != null) {
                Account.update(json)
            }
            AccountUi.refresh(appContext)
            if (!isConnected && !isConnecting) {
                val savedServer = savedServerName
                if (savedServer != null) {
                    // && binds tighter than ||. So the saved server is cleared when the account is
                    // inactive, or when it is active and the saved name is exactly this one
                    // server.
                    if (Account.isActive() && savedServer == "Germany \u2014 Frankfurt" || !Account.isActive()) {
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
                AccountApi.sendReport(Account.id(), message, "")
            } catch (e: Throwable) {
                // best effort: a failed report is ignored
            }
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
