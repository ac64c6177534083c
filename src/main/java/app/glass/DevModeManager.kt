/*
 * Keeps a dev-mode flag in Compose state, so readers recompose when it changes, and saves it in
 * shared preferences. It can be turned on only for a logged-in account that carries a "dev" tag,
 * and only after a server post replies with allowed true. restoreState loads the saved flag, and
 * saveState keeps memory and preferences in step. Both network calls launch on the VpnController
 * scope and return before the reply arrives.
 */
package app.glass

import androidx.compose.runtime.mutableStateOf
import com.elbefen.app.ApiClient
import kotlinx.coroutines.launch

object DevModeManager {
    private val devModeState = mutableStateOf(false)

    val isEnabled: Boolean
        get() = devModeState.value

    fun enableIfAllowed(context: android.content.Context) {
        // Returns early when the flag is already on or no account is logged in, so no request is
        // sent.
        if (isEnabled || !AccountStore.instance.isLoggedIn) return
        if (!hasDevLabel()) return

        // Ask the server before turning dev mode on.
        VpnController.scope.launch {
            val uid = AccountStore.instance.uid
            val result = ApiClient.instance.post(
                "/account/$uid/dev-mode",
                org.json.JSONObject().put("tag", true)
            )
            // Only an explicit true in a successful reply turns the flag on; a failed request,
            // missing JSON or missing key leaves it off.
            if (result.isSuccess && result.json?.optBoolean("allowed", false) == true) {
                saveState(context, true)
            }
        }
    }

    fun hasDevLabel(): Boolean {
        return try {
            // Tags are read as a JSON array whose entries may be objects with id and label, or
            // plain strings; any parse error gives false.
            val arr = org.json.JSONArray(AccountStore.instance.tags)
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i)
                // For a plain string entry obj is null, so id becomes the string itself; ["Dev"]
                // matches because the compare ignores case.
                val id = obj?.optString("id") ?: arr.optString(i)
                val label = obj?.optString("label") ?: ""
                if (id.equals("dev", ignoreCase = true)) return true
                if (label.equals("dev", ignoreCase = true)) return true
            }
            false
        } catch (_: Exception) { false }
    }

    fun restoreState(context: android.content.Context) {
        val prefs = getPrefs(context)
        setEnabled(prefs.getBoolean("mx_dm2", false))
    }

    fun getPrefs(context: android.content.Context) =
        context.getSharedPreferences("MetrixNativeApp", 0)

    fun saveState(context: android.content.Context, enabled: Boolean) {
        // Memory is updated at once, while apply writes the preference in the background.
        setEnabled(enabled)
        getPrefs(context).edit().putBoolean("mx_dm2", enabled).apply()
    }

    fun setEnabled(enabled: Boolean) {
        devModeState.value = enabled
    }

    fun disable(context: android.content.Context) {
        if (!isEnabled) return
        saveState(context, false)
        VpnController.showError("Dev Mode disabled")
    }

    fun refreshFromServer(context: android.content.Context) {
        if (!isEnabled || !AccountStore.instance.isLoggedIn) return
        VpnController.scope.launch {
            val uid = AccountStore.instance.uid
            val result = ApiClient.instance.get("/account/$uid/dev-mode")
            if (result.isSuccess) {
                // A missing JSON body or key counts as allowed, so only an explicit false turns
                // the flag off; a failed request changes nothing.
                val allowed = result.json?.optBoolean("allowed", true) ?: true
                if (!allowed) {
                    saveState(context, false)
                }
            }
        }
    }
}
