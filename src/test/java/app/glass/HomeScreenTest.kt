/*
 * The home screen inside the launcher: the location selector opens the servers tab, and a tap on
 * the IP card switches the address between masked and plain.
 */
package app.glass

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.performClick
import com.elbefen.app.EngineHost
import com.elbefen.app.NativeActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Shows HomeScreen inside NativeActivity, with the EngineHost rule applied first (order 0), and
 * checks it through the shared AppSettings and ConfigFlags state. Tapping the location selector
 * writes "servers" to AppSettings.homeTab. Each tap on the IP card flips the address from
 * AppSettings.homeIp between masked and plain.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule(order = 0) val engine = EngineHost()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<NativeActivity>()

    /**
     * Replaces the activity's content with HomeScreen alone, running on the main thread through
     * onActivity.
     */
    private fun showHome() = compose.activityRule.scenario.onActivity { it.setContent { HomeScreen() } }

    @Test fun locationSelectorOpensServers() {
        AppSettings.homeTab = "home"
        showHome()
        compose.onNodeWithText("You're Not Protected").assertExists()
        compose.onNodeWithText("Best Location").performClick()
        assertEquals("servers", AppSettings.homeTab)
    }

    @Test fun ipCardMasksAndUnmasks() {
        AppSettings.homeIp = IpInfo("203.0.113.7", "Germany", "de", 0.0, 0.0)
        ConfigFlags.INSTANCE.setIpMasked(true)
        showHome()
        // useUnmergedTree reaches the tagged text inside the card's merged semantics.
        compose.onNodeWithTag("my_ip", useUnmergedTree = true).assertTextEquals("203.0.**.**")
        compose.onNodeWithText("Local IP").performClick()
        compose.onNodeWithTag("my_ip", useUnmergedTree = true).assertTextEquals("203.0.113.7")
        compose.onNodeWithText("Local IP").performClick()
        compose.onNodeWithTag("my_ip", useUnmergedTree = true).assertTextEquals("203.0.**.**")
    }
}
