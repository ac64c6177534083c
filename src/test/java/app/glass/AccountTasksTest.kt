/*
 * The account tasks through the real ApiClient/AccountApi against the in-process API stand-in:
 * device list and removal, avatar change, dev mode allowed and refused, and account deletion
 * with the mailed code.
 */
package app.glass

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.elbefen.app.AccountApi
import com.elbefen.app.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.api.ApiStandIn
import stub.api.ApiStubServer

/**
 * Each test signs a fresh account in through ApiStandIn, then drives the account functions
 * (deviceInfoReporter, loadAccountInfo, removeDevice, updateAvatar,
 * DevModeManager.enableIfAllowed, deleteAccount). It checks their effect by reading the account
 * back from the server with ApiClient. AccountStore and AppSettings are process-wide, so setUp
 * readies both before the sign-in. Work that finishes on the main thread is driven by waitMain,
 * which idles the Robolectric main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTasksTest {
    @get:Rule val api = ApiStandIn()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var uid: String

    @Before fun setUp() {
        AccountStore.INSTANCE.init(ctx)
        AppSettings.attach(ctx)
        val email = "eve@mail.org"
        // signIn returns the new uid or null; the !! stops the setup at once when sign-in failed,
        // rather than letting later assertions fail in misleading ways.
        uid = ApiStandIn.signIn(email, "Eve")!!
    }

    /**
     * runBlocking lets the suspend ApiClient.get run from plain test code; the !! fails if the
     * response carries no json.
     */
    private fun profile() = runBlocking { ApiClient.get("/account/$uid") }.json!!

    @Test fun devicesAndAvatar() = runBlocking {
        // After the report, the server's list holds exactly one device, whose id is the one
        // DeviceIdentity gives for this context.
        deviceInfoReporter(true)
        val devices = loadAccountInfo()!!
        assertEquals(listOf(DeviceIdentity.deviceId(ctx)), devices.map { it.deviceId })
        val list = mutableStateOf(emptyList<AccountApi.Device>())
        // The first removal runs in this coroutine and succeeds, so the server's list is empty
        // afterwards.
        removeDevice(devices[0], devices, list)
        assertEquals(0, loadAccountInfo()!!.size)
        // Removing it again fails on the server: the list goes back and an error is shown.
        val again = GlobalScope.launch(Dispatchers.Default) { removeDevice(devices[0], devices, list) }
        // The second removal runs on Dispatchers.Default while this thread keeps idling the main
        // looper, so what it posts there, putting list.value back to devices, can run before the
        // assertion.
        waitMain { again.isCompleted }
        assertEquals(devices, list.value)

        // Pair 3 and colour 7 are passed as states; reading the profile back shows that both
        // reached the server.
        updateAvatar(mutableStateOf(3), mutableStateOf(7))
        assertEquals(3, profile().getInt("avatarPair"))
        assertEquals(7, profile().getInt("avatarColor"))
    }

    @Test fun devModeAllowedOnlyForDevAccounts() {
        DevModeManager.saveState(ctx, false)
        // The applied profile has no dev tag yet, so enableIfAllowed leaves dev mode off.
        AccountStore.INSTANCE.applyProfile(profile())
        DevModeManager.enableIfAllowed(ctx)
        // Runs whatever enableIfAllowed posted to the main looper before isEnabled is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(DevModeManager.isEnabled)

        // A "dev" tag on the client alone is not enough: the server refuses.
        AccountStore.INSTANCE.tags = "[\"dev\"]"
        DevModeManager.enableIfAllowed(ctx)
        // The condition never holds, so this always idles for the full 3 s, giving the server's
        // refusal time to arrive before the assertion.
        waitMain { false }
        assertFalse(DevModeManager.isEnabled)

        // Dev mode turns on only once the server itself tags the account and the fresh profile is
        // applied.
        ApiStubServer.addTag(uid, "dev")
        AccountStore.INSTANCE.applyProfile(profile())
        DevModeManager.enableIfAllowed(ctx)
        waitMain { DevModeManager.isEnabled }
        assertTrue(DevModeManager.isEnabled)
    }

    /**
     * Polls every 20 ms for up to 3 s, idling the main looper each round; it returns quietly on
     * timeout, so the caller's assertion reports the failure.
     */
    private fun waitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 3_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun deleteWithMailedCode() = runBlocking {
        val step = mutableStateOf(0)
        val code = mutableStateOf("")
        val loading = mutableStateOf(true)
        val error = mutableStateOf("")
        // Three calls walk the deletion: the first, from step 0, has a code mailed and moves step
        // to 1 with loading off; a made-up code sets "Wrong code" and keeps the account; the
        // mailed code signs out.
        deleteAccount(true, step, code, loading, error)
        assertEquals(1, step.value)
        assertFalse(loading.value)
        code.value = "12345x"
        deleteAccount(true, step, code, loading, error)
        assertEquals("Wrong code", error.value)
        assertTrue(AccountStore.INSTANCE.isLoggedIn)
        code.value = ApiStubServer.mailedCode("delete", uid)
        deleteAccount(true, step, code, loading, error)
        assertFalse(AccountStore.INSTANCE.isLoggedIn)
        // After deletion the server answers 401 for the account's record.
        assertEquals(401, ApiClient.get("/account/$uid").statusCode)
    }
}
