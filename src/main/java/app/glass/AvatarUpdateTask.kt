/*
 * Posts the current avatar choice to the avatar endpoint for the stored uid.
 */
package app.glass

import androidx.compose.runtime.MutableState
import com.elbefen.app.ApiClient
import org.json.JSONObject

/**
 * Sends the chosen avatar to the server: /account/{uid}/avatar with body
 * {avatarPair, avatarColor}.
 */
internal suspend fun updateAvatar(
    pairIdx: MutableState<Int>,
    bgIdx: MutableState<Int>
) {
    val uid = AccountStore.INSTANCE.getUid()
    // Both values are read from the Compose states through MoreSheets helpers at call time.
    val body = JSONObject()
        .put("avatarPair", MoreSheets.readCurrentIndex(pairIdx))
        .put("avatarColor", MoreSheets.readCurrentIndex(bgIdx))
    ApiClient.post("/account/$uid/avatar", body)
}
