/*
 * Removes a device on the server after the caller has already changed the list, and restores the
 * earlier list if the call fails.
 */
package app.glass

import androidx.compose.runtime.MutableState
import com.elbefen.app.AccountApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the server to remove device [d]; if the call fails, [devList] is set back
 * to [before] and an error is shown.
 */
internal suspend fun removeDevice(
    d: AccountApi.Device,
    before: List<AccountApi.Device>,
    devList: MutableState<List<AccountApi.Device>>
) {
    // An exception counts as failure, the same as a false result.
    val ok = try { AccountApi.removeDevice(AccountStore.INSTANCE.getUid(), d.deviceId) } catch (e: Exception) { false }
    if (!ok) {
        // The rollback and the error message both run on the main dispatcher.
        withContext(Dispatchers.Main) {
            MoreSheets.replaceList(devList, before)
            AppSettings.showError("Could not remove device")
        }
    }
}
