/*
 * Sends the user id, device id, a capitalized maker-and-model label and the current protocol to
 * the account API, swallowing any exception.
 */
package app.glass

import android.os.Build
import com.elbefen.app.AccountApi
import java.util.Locale

/**
 * Suspend function: Reports device info; failures are ignored.
 */
suspend fun deviceInfoReporter(isLogin: Boolean) {
    runCatching {
        // A key is sent only while the VPN is enabled, with the active key preferred over the
        // selected one.
        AccountApi.registerDevice(
            AccountStore.INSTANCE.uid,
            DeviceIdentity.deviceId(VpnController.appContext),
            Build.MANUFACTURER.replaceFirstChar { it.uppercase(Locale.ROOT) } + " " + Build.MODEL,
            if (VpnController.isVpnEnabled) VpnController.activeKey ?: VpnController.selectedKey else null,
            VpnController.selectedProtocol,
            isLogin,
        )
    }
}
