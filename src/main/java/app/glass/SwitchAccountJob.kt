/*
 * Drops the current account from the stash, disconnects, and resets every tunnel flag and the exit
 * code. It then logs into the next stashed account, or logs out if none remain.
 */
package app.glass

/**
 * Suspend function: Switches to a different stashed account.
 */
suspend fun switchAccountJob() {
    AccountStore.INSTANCE.removeStashed(AccountStore.INSTANCE.uid)
    if (VpnController.isVpnEnabled) NativeVpnBridge.disconnect(VpnController.appContext)
    VpnController.isVpnEnabled = false
    VpnController.pendingPrompt = false
    VpnController.isTunnelActive = false
    VpnController.isTunnelUp = false
    VpnController.exitCode = -1
    VpnController.vpnRequested = false
    // The first remaining stash entry becomes the new account, and an empty stash falls through to
    // logout.
    val target = AccountStore.INSTANCE.loadStash().firstOrNull()
    if (target != null) {
        VpnController.starting = true
        AccountStore.INSTANCE.loginFromServer(target)
        VpnController.homeTab = "home"
        VpnController.refreshSessionState()
        VpnController.refreshDefaults()
        // The label prefers the name and falls back to the email; no message is shown when both
        // are empty.
        val label = target.optString("name").ifEmpty { target.optString("email") }
        if (label.isNotEmpty()) VpnController.showError("Switched to $label")
    } else {
        VpnController.selectedAccount = null
        AccountStore.INSTANCE.logout()
        VpnController.homeTab = "home"
    }
}
