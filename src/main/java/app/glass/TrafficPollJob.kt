/*
 * Loops forever, and once per second it stamps the sample time and checks link health on alternate
 * seconds. It updates the rate figures from native stats while connected with auto-pick, or zeroes
 * them when disconnected.
 */
package app.glass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Suspend function: Polls traffic stats and link health every second.
 */
suspend fun trafficPollJob() {
    while (true) {
        delay(1000)
        VpnController.sampleTime = System.currentTimeMillis()
        // The health check runs only when sampleTime in whole seconds is even: 4000 ms runs it and
        // 5000 ms skips it.
        if ((VpnController.sampleTime / 1000) % 2L == 0L) {
            VpnController.linkHealthy = withContext(Dispatchers.IO) { VpnController.checkTunnelLink() }
        }
        if (VpnController.isVpnEnabled && VpnController.useAutoPick) {
            // Stats are read on the IO dispatcher, and a null result keeps the previous figures.
            // Each rate is bytes per second times 8 divided by 1000, so 125000 B/s gives 1000.0.
            withContext(Dispatchers.IO) { NativeVpnBridge.getTrafficStats(VpnController.selectedProtocol) }?.let { stats ->
                VpnController.rxRateKbps = stats.rxBytesPerSec * 8.0 / 1000.0
                VpnController.lastJitter = stats.txBytesPerSec * 8.0 / 1000.0
                VpnController.sessionElapsed = stats.rxTotal + stats.txTotal
                Analytics.recordSessionElapsed(VpnController.sessionElapsed)
            }
        } else if (!VpnController.isVpnEnabled) {
            // This branch runs only when the VPN is disconnected; when it is enabled without
            // auto-pick, the figures are left untouched.
            VpnController.rxRateKbps = 0.0
            VpnController.lastJitter = 0.0
            VpnController.sessionElapsed = 0L
            NativeVpnBridge.resetSampleTime()
        }
    }
}
