/*
 * The launcher's first screens: the splash (version line), then sign-in while signed out, or the
 * tab screens once an account is signed in; a locked server row, the widget's data-limit extra, and
 * a server picked in the widget's picker showing on Home when the app is back in front.
 */
package com.elbefen.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import app.glass.AccountStore
import app.glass.AppSettings
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import app.R
import androidx.lifecycle.Lifecycle
import org.robolectric.Robolectric
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeActivityTest {
    @get:Rule(order = 0) val engine = EngineHost()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<NativeActivity>()

    /** AppSettings is process-wide: each test starts on the home tab with no sheet open. */
    @Before fun homeWithoutSheet() {
        AppSettings.homeTab = "home"
        AppSettings.exitCode = -1
    }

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

    /** A free account's tap on a locked row opens the Pro sheet; the selected server stays. */
    @Test fun lockedServerOpensProAndKeepsTheSelection() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        AccountStore.INSTANCE.setPlanPro(false)
        val before = AppSettings.selectedKey
        finishSplash()
        compose.onNodeWithText("Servers").performClick()
        compose.runOnIdle { AppSettings.searchQuery = "lond" }
        compose.onNodeWithText("United Kingdom").performClick()
        compose.onNodeWithText("Pro feature").assertExists()
        assertEquals(before, AppSettings.selectedKey)
    }

    /** The widget and tile relaunch the app with openSheet=data_limit: the data limit sheet opens. */
    @Test fun dataLimitExtraOpensItsSheet() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        finishSplash()
        // The launch intent again, now with the extra; the running activity gets it through onNewIntent.
        val relaunch = Intent(compose.activity.intent).putExtra("openSheet", "data_limit")
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, relaunch) }
        compose.onNodeWithText("Data limit reached").assertExists()
        compose.onNodeWithText("Get Pro").performClick()
        assertEquals("plans", AppSettings.homeTab)
    }

    /** The picker, opened from the widget while the app is in the background, stores the pick; back in front, Home shows it. */
    @Test fun widgetPickShowsOnHomeWhenTheAppIsBack() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        finishSplash()
        compose.onNodeWithText("Japan \u2014 Tokyo").assertDoesNotExist()
        AppSettings.toggleFavorite(compose.activity, "Japan \u2014 Tokyo") // the picker offers the app's favourites
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        val picker = Robolectric.buildActivity(WidgetServerPickerActivity::class.java).setup().get()
        val list = picker.findViewById<ListView>(R.id.server_list)!!
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        VpnWidgetHelper.executor.submit { }.get() // the pick is stored, the connect it starts is refused
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.onNodeWithText("Japan \u2014 Tokyo").assertExists()
    }
}
