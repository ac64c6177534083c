/*
 * Runs one step of account deletion: either a direct delete, or a two-step flow that first
 * requests a code and then confirms it. Success signs out and reloads IP info, and failure writes
 * the server's error text, or a fixed fallback, into the error state.
 */
package app.glass

import androidx.compose.runtime.MutableState
import com.elbefen.app.ApiClient
import org.json.JSONObject

/**
 * Deletes the account. Without [needsOtp] the account is deleted at once;
 * with it, step 0 requests a code and any other step confirms the entered code.
 */
internal suspend fun deleteAccount(
    needsOtp: Boolean,
    codeState: MutableState<Int>,
    codeText: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String>
) {
    if (needsOtp) {
        // Step 0 means no code has been requested yet, and a successful request moves the step to
        // 1 so the next call confirms instead.
        if (MoreSheets.readStep(codeState) == 0) {
            val uid = AccountStore.INSTANCE.getUid()
            val resp = ApiClient.request("/account/$uid/delete/request-otp")
            if (resp.isSuccess()) {
                MoreSheets.writeInt(codeState, 1)
            } else {
                // A missing JSON body or a blank error field falls back to the fixed message.
                MoreSheets.setStringState(
                    error,
                    resp.getJson()?.optString("error")?.takeIf { it.isNotEmpty() }
                        ?: "Could not send the code"
                )
            }
        } else {
            val uid = AccountStore.INSTANCE.getUid()
            val resp = ApiClient.post(
                "/account/$uid/delete/confirm",
                JSONObject().put("code", MoreSheets.readCodeText(codeText))
            )
            if (resp.isSuccess()) {
                AppSettings.signOut()
                AppSettings.loadCurrentIpInfo()
            } else {
                MoreSheets.setStringState(
                    error,
                    resp.getJson()?.optString("error")?.takeIf { it.isNotEmpty() }
                        ?: "Wrong code"
                )
            }
        }
    } else {
        val uid = AccountStore.INSTANCE.getUid()
        val resp = ApiClient.request("/account/$uid/delete")
        if (resp.isSuccess()) {
            AppSettings.signOut()
            AppSettings.loadCurrentIpInfo()
        } else {
            MoreSheets.setStringState(
                error,
                resp.getJson()?.optString("error")?.takeIf { it.isNotEmpty() }
                    ?: "Could not delete account"
            )
        }
    }
    // Loading is cleared on every return path, but an exception thrown by a call skips this line
    // and leaves it set.
    MoreSheets.setEnabledFlag(loading, false)
}
