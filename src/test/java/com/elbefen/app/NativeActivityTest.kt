/*
 * The launcher's first screens: the splash (version line), then sign-in while signed out, or the
 * tab screens once an account is signed in.
 */
package com.elbefen.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.glass.AccountStore
import app.glass.AppSettings
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeActivityTest {
    @get:Rule(order = 0) val engine = EngineHost()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<NativeActivity>()

    /** The splash's version line is there from the start; the intro and the splash end within 4.3 s. */
    private fun finishSplash() {
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Ver", useUnmergedTree = true).assertExists()
        compose.mainClock.advanceTimeBy(5_000)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Ver", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test fun splashThenSignInWhileSignedOut() {
        AccountStore.INSTANCE.logout() // the store is process-wide: no account from an earlier test
        finishSplash()
        compose.onNodeWithText("Continue with Email", substring = true, ignoreCase = true).assertExists()
    }

    @Test fun splashThenTabsWhenSignedIn() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        finishSplash()
        compose.onNodeWithText("You're Not Protected").assertExists()
        compose.onNodeWithText("Servers").performClick()
        assertEquals("servers", AppSettings.homeTab)
        compose.onNodeWithText("Plans").performClick()
        assertEquals("plans", AppSettings.homeTab)
    }

    /** The home pill runs the real connect path, CONNECTING meanwhile; the genuine-build check refuses here, and the toast says so. */
    @Test fun connectFromHomeIsRefusedAndSaysSo() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        finishSplash()
        compose.onNodeWithText("CONNECT").performClick()
        assertEquals(true, AppSettings.isConnecting) // the pill and headline show CONNECTING and "Going Secure…" from it
        // The connect waits on the main looper's clock (the capped integrity check, the engine's timers): let it run.
        repeat(60) {
            if (AppSettings.transientMessage.isEmpty()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        }
        compose.onNodeWithText("Could not connect, try again").assertExists()
        assertEquals(false, AppSettings.isVpnEnabled)
        assertEquals(false, AppSettings.isConnecting)
    }
}
