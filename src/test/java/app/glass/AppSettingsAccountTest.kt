/*
 * Switching account and logging out through switchAccountJob: what AppSettings and AccountStore
 * report afterwards. Goes to src/test/java/app/glass once AppSettings.kt and SwitchAccountJob.kt
 * are in the build (they wait for AccountApi, ApiClient, VpnConnectionManager and NativeVpnBridge).
 */
package app.glass

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsAccountTest {
    @Test
    fun switchingAccountThenLoggingOut() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        AccountStore.acc = null
        ctx.getSharedPreferences("MetrixAccount", 0).edit().putString("mx_uid", "u-42").putString("mx_device_secret", "s").commit()
        val stash = JSONArray().put(JSONObject().put("uid", "u-42").put("secret", "s").put("name", "Ada"))
            .put(JSONObject().put("uid", "u-7").put("secret", "s7").put("name", "Bob"))
        ctx.getSharedPreferences("MetrixNativeApp", 0).edit().putString("stash", stash.toString()).commit()
        AccountStore.INSTANCE.init(ctx)
        AppSettings.attach(ctx)
        AppSettings.exitCode = 101

        runBlocking { switchAccountJob() }
        assertEquals("u-7", AccountStore.INSTANCE.uid)
        assertEquals("u-7", AppSettings.selectedAccount)
        assertEquals("Switched to Bob", AppSettings.transientMessage)
        assertEquals(-1, AppSettings.exitCode)
        assertEquals("home", AppSettings.homeTab)

        runBlocking { switchAccountJob() } // the account left before is stashed: back to Ada
        assertEquals("u-42", AccountStore.INSTANCE.uid)

        AccountStore.INSTANCE.removeStashed("u-7")
        runBlocking { switchAccountJob() } // no other account left: signs out
        assertFalse(AccountStore.INSTANCE.isLoggedIn)
        assertNull(AppSettings.selectedAccount)
        assertFalse(AppSettings.isVpnEnabled)
    }
}
