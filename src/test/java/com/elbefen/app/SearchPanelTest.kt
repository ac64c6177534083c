/*
 * The search panel from the tab bar's Search: an empty query shows the suggestions, a result
 * opens its sheet, a toggle flips its setting and says so, and Check for updates leaves the
 * settings as they are; the sign-out, appearance and split-tunnelling sheets opened from it do
 * their work.
 */
package com.elbefen.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import app.glass.AccountStore
import app.glass.AppSettings
import app.glass.ConfigFlags
import app.glass.SearchState
import common.SplitTunnelSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class SearchPanelTest {
    @get:Rule(order = 0) val engine = EngineHost()
    @get:Rule(order = 1) val api = ApiStandIn()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<NativeActivity>()

    /** Signed in, on Home with no sheet, past the splash, with the panel opened from the tab bar. */
    @Before fun openSearch() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        AppSettings.exitCode = -1 // the hub is process-wide: no sheet or tab from an earlier test
        AppSettings.homeTab = "home"
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(5_000)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Search").performClick()
    }

    @Test fun emptyQueryShowsSuggestions() {
        compose.onNodeWithText("Suggestions").assertExists()
        for (title in listOf("Speed test", "Protocol", "Appearance", "Kill switch", "Split tunneling", "Help & FAQ")) {
            compose.onNodeWithText(title).assertExists()
        }
    }

    @Test fun dnsResultOpensTheDnsSheet() {
        compose.onNode(hasSetTextAction()).performTextInput("dns")
        compose.onNodeWithText("Results").assertExists()
        compose.onNodeWithText("DNS Mode").performClick()
        assertEquals(5, AppSettings.exitCode)
        assertFalse(SearchState.isVisible)
        compose.onNodeWithText("DNS Mode").assertExists() // now the sheet's title
    }

    @Test fun killSwitchTogglesAndSaysSo() {
        compose.onNode(hasSetTextAction()).performTextInput("kill")
        compose.onNodeWithText("Kill switch").performClick()
        assertEquals(true, ConfigFlags.INSTANCE.getTunnelEnabled())
        compose.onNodeWithText("Kill switch is on").assertExists()
        assertEquals("profile", AppSettings.homeTab)
    }

    @Test fun checkForUpdatesLeavesSettings() {
        ConfigFlags.INSTANCE.autoReconnect = true
        compose.onNode(hasSetTextAction()).performTextInput("update")
        compose.onNodeWithText("Check for updates").performClick()
        assertTrue(AppSettings.autoReconnect)
        assertFalse(AppSettings.killOnBootFlag)
    }

    @Test fun signOutSheet() {
        compose.onNode(hasSetTextAction()).performTextInput("sign out")
        compose.onNodeWithText("Sign out").performClick()
        assertEquals(321, AppSettings.exitCode)
        compose.onNodeWithText("Sign out").performClick()
        assertFalse(AccountStore.INSTANCE.isLoggedIn)
        assertEquals(-1, AppSettings.exitCode)
    }

    /** From the suggestions; the choice is kept as AccountStore stores it, where NativeActivity's root reads it. */
    @Test fun appearanceSheet() {
        compose.onNodeWithText("Appearance").performClick()
        compose.onNodeWithText("Dark").performClick()
        assertEquals("dark", AccountStore.INSTANCE.themeMode)
        assertTrue(AccountStore.INSTANCE.isDarkTheme)
        compose.onNodeWithText("Light").performClick()
        assertFalse(AccountStore.INSTANCE.isDarkTheme)
        assertEquals("light", AccountStore.theme.getString("mx_theme_mode", null))
    }

    /** A phone's height: the app list gets the room the three modes leave (the default 470 dp leaves none). */
    @Config(qualifiers = "h800dp")
    @Test fun splitTunnelSheet() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(compose.activity.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            nonLocalizedLabel = "Notes"
            activityInfo = ActivityInfo().apply { packageName = "org.notes"; name = "org.notes.Main" }
        })
        compose.onNodeWithText("Split tunneling").performScrollTo().performClick()
        compose.onNodeWithText("Only these apps").performClick()
        compose.onNodeWithText("Notes").performClick()
        val ctx = compose.activity
        assertTrue(SplitTunnelSettings.isEnabled(ctx))
        assertTrue(SplitTunnelSettings.isIncludeMode(ctx))
        assertEquals(setOf("org.notes"), SplitTunnelSettings.getApps(ctx))
    }
}
