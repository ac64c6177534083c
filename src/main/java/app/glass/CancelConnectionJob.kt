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
    VpnController.isVpnEnabled = false
    VpnController.isTunnelActive = false
    VpnController.isTunnelUp = false
    VpnController.isStopRequested = false
    VpnController.showError("Connection cancelled")
}
