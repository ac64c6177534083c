/*
 * Disconnects if connected, logs in with the given config, reloads preferences, and returns to the
 * home tab with the session state and defaults refreshed.
 */
package app.glass

import org.json.JSONObject

/**
 * Suspend function: Applies a new account config.
 */
suspend fun applyConfigJob(configJson: JSONObject) {
    if (VpnController.isVpnEnabled) NativeVpnBridge.disconnect(VpnController.appContext)
    VpnController.isVpnEnabled = false
    VpnController.starting = true
    AccountStore.INSTANCE.loginFromServer(configJson)
    VpnController.loadPreferences(VpnController.appContext)
    VpnController.homeTab = "home"
    VpnController.vpnRequested = false
    VpnController.refreshSessionState()
    VpnController.refreshDefaults()
}
