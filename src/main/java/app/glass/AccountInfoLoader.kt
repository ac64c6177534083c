/*
 * Fetches the device list for the stored uid, turning any exception into null for callers.
 */
package app.glass

import com.elbefen.app.AccountApi

/**
 * Loads the account's devices. Returns null on any failure.
 */
internal suspend fun loadAccountInfo(): List<AccountApi.Device>? {
    return try { AccountApi.listDevices(AccountStore.INSTANCE.getUid()) } catch (e: Exception) { null }
}
