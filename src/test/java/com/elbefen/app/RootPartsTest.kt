/*
 * The launcher's root beside the tab screens: Home's map with the selected server's country
 * filled, dev mode turned on by the account's "dev" tag and its control opening the developer
 * tools (sheet 330), a saved dev mode the server no longer allows off after the next start, the map benchmark run from there with Home open, and the frame-rate line.
 */
package com.elbefen.app

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.glass.AccountStore
import app.glass.AppSettings
import app.glass.BenchmarkState
import app.glass.DevModeManager
import app.glass.ServerCatalog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.api.ApiStandIn
import stub.api.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class RootPartsTest {
    @get:Rule(order = 0) val api = ApiStandIn()
    @get:Rule(order = 1) val engine = EngineHost()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<NativeActivity>()

    // The sheet channel and the switch are process-wide.
    @After fun tearDown() { AppSettings.exitCode = -1; BenchmarkState.fpsOverlay = false }

    /** Signs in on the stand-in with the mailed code, as the email step does; returns the uid. */
    private fun signIn(email: String): String = ApiStandIn.signIn(email, "Eve")!!

    private fun finishSplash() {
        compose.mainClock.advanceTimeBy(5_000)
        compose.waitForIdle()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test fun homeDrawsTheMapWithTheSelectedServersCountry() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        AppSettings.selectedKey = ServerCatalog.listVisible().first { it.flag == "de" }.key
        finishSplash()
        // The holder Home hands over: Germany as the destination at 0.4, and the shapes MapLayer loaded into it.
        val map = BenchmarkState.homeMapHolder!!.value
        assertEquals("de", map.destination().code())
        assertEquals(0.4f, map.destination().fill())
        waitFor { map.countries().isNotEmpty() }
        assertTrue(map.countries().any { it.name == "DE" })
    }

    @Test fun devTagTurnsDevModeOnAndTheControlOpensDevTools() {
        val uid = signIn("eve@mail.org")
        finishSplash()
        compose.onNodeWithText("Dev tools").assertDoesNotExist()
        ApiStubServer.addTag(uid, "dev")
        AppSettings.refreshAccount() // the profile loads again, now with the tag
        waitFor { DevModeManager.isEnabled }
        compose.onNodeWithText("Dev tools").performClick()
        assertEquals(330, AppSettings.exitCode)
        compose.onNodeWithText("Run map benchmark").assertExists()
    }

    @Test fun devModeTheServerNoLongerAllowsIsOffAfterTheNextStart() {
        signIn("eve@mail.org") // no "dev" tag at the stand-in
        DevModeManager.saveState(compose.activity, true) // kept from an earlier run
        compose.activityRule.scenario.recreate()
        finishSplash()
        waitFor { !DevModeManager.isEnabled }
        assertFalse(DevModeManager.isEnabled)
        compose.onNodeWithText("Dev tools").assertDoesNotExist()
    }

    // A phone's height: the developer tools sheet does not scroll, and its benchmark button sits low.
    @Config(qualifiers = "w411dp-h891dp")
    @Test fun mapBenchmarkRunsFromDevToolsWithHomeOpen() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        DevModeManager.setEnabled(true)
        finishSplash()
        compose.onNodeWithText("Dev tools").performClick()
        compose.onNodeWithText("Run map benchmark").performClick()
        waitFor { BenchmarkState.mapBenchResult.isNotEmpty() && AppSettings.exitCode == 330 }
        assertTrue(BenchmarkState.mapBenchResult, BenchmarkState.mapBenchResult.contains(" frames · avg "))
        assertEquals(330, AppSettings.exitCode)
    }

    @Test fun frameRateLineWhileTheSwitchIsOn() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        finishSplash()
        compose.onAllNodesWithText(" fps · worst ", substring = true).assertCountEquals(0)
        compose.mainClock.autoAdvance = false
        compose.runOnIdle { BenchmarkState.fpsOverlay = true }
        val line = compose.onAllNodesWithText(" fps · worst ", substring = true)
        waitFor { line.fetchSemanticsNodes().isNotEmpty() }
        // The test clock draws a frame every 16 ms.
        val text = line.onFirst().fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
        assertTrue(text, Regex("6[23] fps · worst 16\\.0 ms").matches(text))
    }
}
