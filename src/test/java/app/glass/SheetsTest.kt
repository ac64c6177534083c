/*
 * The sheet layer: it follows the sheet channel (AppSettings.exitCode), not the tab. The tests set
 * the channel as the search panel's actions do (setExitCode(20), setExitCode(300)…) and then use the
 * sheets' own controls; SearchPanelTest opens sheets from the panel itself.
 */
package app.glass

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elbefen.app.EngineHost
import com.elbefen.app.NativeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
