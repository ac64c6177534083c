/*
 * The id this device reports to the account API's device list: the platform's per-app
 * ANDROID_ID, or "unknown" when the platform gives none.
 */
package app.glass

import android.content.Context
import android.provider.Settings

object DeviceIdentity {
    fun deviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
}
