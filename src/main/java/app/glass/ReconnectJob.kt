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
    VpnController.isTunnelActive = true
    VpnController.isTunnelUp = true
    NativeVpnBridge.disconnect(VpnController.appContext)
    VpnController.isVpnEnabled = false
    VpnController.isTunnelUp = false
    delay(100)
    VpnController.startVpnIfAllowed()
}
