/*
 * The sheet layer: it follows the sheet channel (AppSettings.exitCode), not the tab. The controls
 * that open sheets 20, 300, 321, 323 and 32 are in SearchKt.java (out of the build); the tests set
 * the channel as those actions do (setExitCode(20), setExitCode(300)…) and then use the sheets' own
 * controls.
 */
package app.glass

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elbefen.app.EngineHost
import com.elbefen.app.NativeActivity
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

@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    @get:Rule(order = 0) val engine = EngineHost()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<NativeActivity>()

    @Before fun showSheets() {
        AppSettings.homeTab = "home"
        AppSettings.exitCode = -1
        compose.activityRule.scenario.onActivity { it.setContent { SheetsKt2.Sheets() } }
    }

    @Test fun homeCategorySheet() {
        AppSettings.exitCode = 20
        compose.onNodeWithText("Home Category").assertExists()
        compose.onNodeWithText("Favorites").performClick()
        assertEquals("favorites", AppSettings.getHomeCategory())
        compose.onNodeWithText("Done").performClick()
        assertEquals(-1, AppSettings.exitCode)
        compose.waitForIdle()
        compose.onNodeWithText("Home Category").assertDoesNotExist()
    }

    @Test fun proSheetOpensPlans() {
        AppSettings.exitCode = 300
        compose.onNodeWithText("Pro feature").assertExists()
        compose.onNodeWithText("Upgrade to Pro").performClick()
        assertEquals(-1, AppSettings.exitCode)
        assertEquals("plans", AppSettings.homeTab)
    }

    @Test fun signOutSheet() {
        AccountStore.INSTANCE.login("u-1001", "secret-1", "Ana", "ana@mail.org", "email")
        AppSettings.exitCode = 321
        compose.onNodeWithText("Sign out").performClick()
        assertFalse(AccountStore.INSTANCE.isLoggedIn)
        assertEquals(-1, AppSettings.exitCode)
    }

    /** The choice is kept as AccountStore stores it; NativeActivity's root reads the same two values. */
    @Test fun appearanceSheet() {
        AppSettings.exitCode = 323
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
        AppSettings.exitCode = 32
        compose.onNodeWithText("Only these apps").performClick()
        compose.onNodeWithText("Notes").performClick()
        val ctx = compose.activity
        assertTrue(SplitTunnelSettings.isEnabled(ctx))
        assertTrue(SplitTunnelSettings.isIncludeMode(ctx))
        assertEquals(setOf("org.notes"), SplitTunnelSettings.getApps(ctx))
    }
}
