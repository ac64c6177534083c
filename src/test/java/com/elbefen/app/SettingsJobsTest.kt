/*
 * Settings that reach the tunnel and the account, and the home card's live parts, from the
 * launcher: the protocol and DNS pickers write the connect's stores; a change while connected
 * opens the reconnect prompt, whose Reconnect restarts the tunnel up to the genuine-build refusal;
 * "Test DNS" gets times from the API stand-in; the auto-connect target is saved; the search
 * panel's Allow LAN shapes the WireGuard config's AllowedIPs and its Auto-reconnect is what the
 * connection monitor reads; the session time
 * and the stats strip follow the loops; the home IP is looked up at start; the account's dates and
 * this device come after a sign-in.
 */
package com.elbefen.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.glass.AccountStore
import app.glass.AppSettings
import app.glass.AuthMethod
import app.glass.ConfigFlags
import app.glass.DeviceIdentity
import app.glass.EmailLoginViewModel
import common.DnsSettings
import common.PendingProtocol
import common.WireGuardConfigBuilder
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.amnezia.awg.crypto.KeyPair
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.api.ApiStandIn
import stub.api.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    @get:Rule(order = 0) val api = ApiStandIn()
    @get:Rule(order = 1) val engine = EngineHost()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<NativeActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** Robolectric makes a new Application per test; the app's singletons keep the first one they were handed, as a process would. */
    @Before fun setUp() {
        AppSettings.appContext = ctx
        ConfigFlags.appContext = ctx
        ConfigFlags.prefs = ctx.getSharedPreferences("MetrixNativeApp", 0)
        AppSettings.selectedProtocol = "WIREGUARD"
        AppSettings.transientMessage = ""
    }

    @After fun tearDown() {
        WireGuardVpnPlugin.stopAllTunnels(ctx)
        WireGuardVpnPlugin.activeInstance = null
        AppSettings.isVpnEnabled = false
        AppSettings.exitCode = -1
    }

    /** Signed in, past the splash (its intro ends within 4.3 s), on home. */
    private fun home() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("You're Not Protected").assertExists()
    }

    /** Opens sheet [n] as its openers do and lets the card's entry animation end. */
    private fun sheet(n: Int) {
        AppSettings.navigate(n)
        compose.mainClock.advanceTimeBy(400)
    }

    /** Taps the row [title] that [query] finds in the search panel, opened from the tab bar. */
    private fun searchRow(query: String, title: String) {
        compose.onNodeWithText("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.onNodeWithText(title).performClick()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        compose.waitForIdle()
    }

    /** The tunnel up as the engine tests start it (the genuine-build check refuses the app's own connect here). */
    private fun tunnelUp() {
        WireGuardVpnPlugin().apply { attachContext(ctx) }.startWireGuard(WireGuardConfigBuilder.build(
            KeyPair().privateKey.toBase64(), "10.8.0.2/32", "10.8.0.1", KeyPair().publicKey.toBase64(),
            "127.0.0.1:51820", "0.0.0.0/0, ::/0", null))
        assertTrue(VpnWidgetHelper.isVpnRunning(ctx))
    }

    @Test fun protocolChoiceIsWhatTheConnectReads() {
        home()
        sheet(6)
        compose.onNodeWithText("OV - TCP").performScrollTo().performClick()
        assertEquals("OPENVPN", PendingProtocol.get(ctx))
        assertEquals("tcp", ctx.getSharedPreferences("MetrixSelectedProtocol", 0).getString("transport", null))
        AppSettings.selectedProtocol = "WIREGUARD"
        AppSettings.loadPreferences(ctx)
        assertEquals("OPENVPN_TCP", AppSettings.selectedProtocol)
        assertEquals(6, AppSettings.exitCode) // not connected: no reconnect prompt
    }

    @Test fun dnsChoiceReachesTheTunnelsDnsSetting() {
        home()
        sheet(5)
        compose.onNodeWithText("Quad9").performScrollTo().performClick()
        assertEquals("9.9.9.9", DnsSettings.getCustomDns(ctx))
    }

    @Test fun changeWhileConnectedPromptsReconnectWhichMeetsTheGenuineBuildCheck() {
        home()
        tunnelUp()
        AppSettings.isVpnEnabled = true // what the connection monitor reads from the engine
        sheet(6)
        compose.onNodeWithText("IKEv2").performScrollTo().performClick()
        assertEquals(302, AppSettings.exitCode)
        compose.onNodeWithText("Reconnect needed").assertExists()
        compose.onNodeWithText("Reconnect").performScrollTo().performClick()
        waitFor("the refusal") { AppSettings.transientMessage.isNotEmpty() }
        assertFalse(VpnWidgetHelper.isVpnRunning(ctx))
        compose.onNodeWithText("Could not connect, try again").assertExists()
    }

    @Test fun testDnsShowsTimes() {
        home()
        sheet(5)
        waitFor("the DNS sheet") { compose.onAllNodesWithText("Test DNS").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Test DNS").performScrollTo().performClick()
        waitFor("six times") { compose.onAllNodesWithText(" ms", substring = true).fetchSemanticsNodes().size == 6 }
        compose.onNodeWithText("Blocked / Timeout").assertDoesNotExist()
    }

    @Test fun autoConnectTargetIsSaved() {
        home()
        ConfigFlags.INSTANCE.updateAutoConnectMode("wifi")
        sheet(17)
        compose.onNodeWithText("Germany \u2014 Frankfurt").performScrollTo().performClick()
        assertEquals("Germany \u2014 Frankfurt", ctx.getSharedPreferences("MetrixNativeApp", 0).getString("autoConnectServer", ""))
        ConfigFlags.INSTANCE.updateAutoConnectMode("off")
    }

    /** Off, the tunnel takes everything; on, the private ranges stay outside it. */
    @Test fun allowLanRowShapesTheWireGuardConfig() {
        home()
        ApiStandIn.signIn("ana@mail.org", "Ana") // the stand-in issues the peer for a free account's server
        val frankfurt = VpnWidgetHelper.findServerById("Germany \u2014 Frankfurt")
        assertTrue(VpnWidgetHelper.buildWireGuardConfig(ctx, frankfurt).contains("AllowedIPs = 0.0.0.0/0, ::/0\n"))
        searchRow("allow lan", "Allow LAN")
        compose.onNodeWithText("Allow LAN is on").assertExists()
        val allowed = Regex("AllowedIPs = (.*)").find(VpnWidgetHelper.buildWireGuardConfig(ctx, frankfurt))!!.groupValues[1]
        // Each private range is the gap between two routes: 10/8, 169.254/16, 172.16/12, 192.168/16.
        for (gap in listOf("8.0.0.0/7, 11.0.0.0/8", "169.252.0.0/15, 169.255.0.0/16", "172.0.0.0/12, 172.32.0.0/11", "192.160.0.0/13, 192.169.0.0/16")) {
            assertTrue(allowed, allowed.contains(gap))
        }
    }

    /** The row turns auto-reconnect on, and the running monitor reconnects after a drop: up to the genuine-build refusal. */
    @Test fun autoReconnectRowIsWhatTheMonitorReads() {
        home()
        searchRow("auto reconnect", "Auto-reconnect")
        compose.onNodeWithText("Auto-reconnect is on").assertExists()
        val monitor = AppSettings.startConnectionMonitor()
        try {
            VpnWidgetHelper.lastToggleTime = 0L // no connect or disconnect in the last 20 s (an earlier test's teardown made one)
            AppSettings.isVpnEnabled = true // the app thinks the tunnel is up and none is: a drop
            waitFor("the reconnect") { AppSettings.transientMessage == "Could not connect, try again" }
        } finally {
            monitor.cancel()
        }
    }

    @Test fun sessionTimeAndStatsStripFollowTheLoops() {
        home()
        // The loops run once per process; this test runs them for itself.
        val loops = listOf(AppSettings.startConnectionMonitor(), AppSettings.startTrafficPoll())
        try {
            tunnelUp()
            waitFor("the session") { AppSettings.isVpnEnabled && AppSettings.rxRateKbps > 0.0 && AppSettings.sampleTime - AppSettings.sessionStart >= 2000 }
            assertEquals(AppSettings.sessionStart, AppSettings.connectedAt)
            compose.onNodeWithText("00:00:00").assertDoesNotExist()
            compose.onNodeWithText("Down %.1f kbps".format(AppSettings.rxRateKbps)).assertExists()
            compose.onNodeWithText("Session %.1f KB".format(AppSettings.sessionElapsed / 1024.0)).assertExists()
        } finally {
            loops.forEach { it.cancel() }
        }
    }

    @Test fun homeIpIsLookedUpAtStart() {
        home()
        waitFor("the home IP") { AppSettings.homeIp != null }
        compose.onNodeWithTag("my_ip", useUnmergedTree = true).assertExists()
        assertEquals("127.0.0.1", AppSettings.homeIp!!.ip)
    }

    @Test fun accountDatesAndThisDeviceAfterSignIn() {
        AccountStore.INSTANCE.logout()
        compose.mainClock.advanceTimeBy(5_000)
        val scope = MainScope()
        val vm = EmailLoginViewModel(scope, {}, {})
        try {
            vm.selectEmailMethod(); vm.onEmailChange("ana@mail.org"); vm.submitEmail()
            waitFor("the code step") { vm.step == AuthMethod.CODE }
            vm.onCodeChange(ApiStubServer.mailedCode("ana@mail.org"))
            waitFor("the name step") { vm.step == AuthMethod.NAME }
            vm.onNameChange("Ana"); vm.submitName()
            waitFor("the account's dates") { AccountStore.INSTANCE.lastLoginAt != null }
        } finally {
            scope.cancel()
        }
        val created = AccountStore.INSTANCE.createdAt
        assertNotNull(created)
        sheet(0)
        compose.onNodeWithText(SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(Date(created!! * 1000))).assertExists()
        sheet(2)
        waitFor("this device") { compose.onAllNodesWithText(DeviceIdentity.deviceId(ctx)).fetchSemanticsNodes().isNotEmpty() }
    }
}
