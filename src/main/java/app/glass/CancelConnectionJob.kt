/*
 * Tears down the native tunnel, clears the connection flags including stopRequested, and shows a
 * cancellation message.
 */
package app.glass

/**
 * Suspend function: Cancels in-progress connection attempt.
 */
suspend fun cancelConnectionJob() {
    NativeVpnBridge.disconnect(VpnController.appContext)
    VpnController.vpnEnabled = false
    VpnController.tunnelActive = false
    VpnController.tunnelUp = false
    VpnController.stopRequested = false
    VpnController.showError("Connection cancelled")
}
