/*
 * Tears down the native tunnel and clears the enabled flags, then pauses 100 ms before asking the
 * controller to start again.
 */
package app.glass

import kotlinx.coroutines.delay

/**
 * Suspend function: Restarts the VPN tunnel.
 */
suspend fun reconnectJob() {
    VpnController.tunnelActive = true
    VpnController.tunnelUp = true
    NativeVpnBridge.disconnect(VpnController.appContext)
    VpnController.vpnEnabled = false
    VpnController.tunnelUp = false
    delay(100)
    VpnController.startVpnIfAllowed()
}
