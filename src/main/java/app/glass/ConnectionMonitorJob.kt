/*
 * Loops every second and skips ticks while a tunnel change or a stop is in progress. Otherwise it
 * refreshes the plan, forces a disconnect once the quota is exhausted, and reconciles the stored
 * enabled flag with the native VPN state. When that state changes, it either records a new session
 * and notifies the user, or it treats the drop as unexpected, applies the kill switch and may
 * schedule a reconnect.
 */
package app.glass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Suspend function: Monitors VPN connection state every second.
 */
suspend fun connectionMonitorJob() {
    while (true) {
        delay(1000)
        if (VpnController.isTunnelActive || VpnController.isStopRequested) continue
        AccountStore.INSTANCE.refreshPlan(VpnController.appContext)
        if (VpnController.isVpnEnabled && AccountStore.INSTANCE.isQuotaExhausted) {
            val currentHost = VpnController.findSelectedServer()?.host
            // stopRequested stays true for the whole disconnect and is cleared only after all the
            // tunnel flags are reset.
            VpnController.isStopRequested = true
            withContext(Dispatchers.IO) { NativeVpnBridge.disconnect(VpnController.appContext) }
            VpnController.isVpnEnabled = false
            VpnController.pendingPrompt = false
            VpnController.isTunnelActive = false
            VpnController.isTunnelUp = false
            VpnController.isStopRequested = false
            VpnConnectionManager.connectWithDelay(currentHost)
            VpnController.showError("Monthly 10 GB limit reached")
            VpnController.reportStatusCode(326)
            continue
        }
        // The native query runs on the IO dispatcher, and nothing else happens on this tick unless
        // its answer disagrees with isVpnEnabled.
        val active = withContext(Dispatchers.IO) { NativeVpnBridge.isVpnActive(VpnController.appContext) }
        if (active != VpnController.isVpnEnabled) {
            // A drop counts as unexpected only if the VPN was enabled, is now inactive, and more
            // than 20000 ms separate the current time from the last disconnect toggle.
            val unexpectedDrop = VpnController.isVpnEnabled && !active && (System.currentTimeMillis() - NativeVpnBridge.lastToggleTime) > 20_000
            val selected = VpnController.findSelectedServer()
            val currentHost = selected?.host
            VpnController.isVpnEnabled = active
            VpnController.pendingPrompt = active
            if (active) {
                VpnController.sessionStart = System.currentTimeMillis()
                VpnController.stopBlackholeService()
                Notifications.notifyConnected(VpnController.appContext)
            } else if (unexpectedDrop) {
                VpnController.enforceKillSwitch()
                Notifications.notifyDisconnected(VpnController.appContext, VpnController.killSwitch)
                if (AppSettings.autoReconnect && AccountStore.INSTANCE.isLoggedIn && !AccountStore.INSTANCE.isQuotaExhausted) {
                    // The reconnect runs on the controller scope after 1500 ms, and only if
                    // nothing has brought the tunnel back meanwhile and auto-reconnect is still
                    // on.
                    VpnController.scope.launch {
                        delay(1500)
                        if (!VpnController.isVpnEnabled && !VpnController.isTunnelActive && !VpnController.isTunnelUp && AppSettings.autoReconnect) {
                            VpnController.startVpnIfAllowed()
                        }
                    }
                }
            }
            // Both directions end in VpnConnectionManager, and the disconnect path passes the host
            // that was captured before the flags changed.
            if (active) VpnConnectionManager.resetAndProbe()
            else VpnConnectionManager.connectWithDelay(currentHost)
        }
    }
}
