/*
 * Sheets through the dispatcher: the redeem sheet (324) checks its field before calling the
 * server, then shows the server's error text; a chat message (22) stops showing "Sending…" once
 * the server has it.
 */
package app.glass

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.elbefen.app.EngineHost
import com.elbefen.app.NativeActivity
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class SheetContentTest {
    @get:Rule(order = 0) val engine = EngineHost()
    @get:Rule(order = 1) val api = ApiStandIn()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<NativeActivity>()

    @Test fun redeemSheet() {
        compose.activityRule.scenario.onActivity { it.setContent { SheetContent(324) } }
        compose.onNodeWithText("Redeem").performClick()
        compose.onNodeWithText("Enter a code").assertExists()
        // No account is signed in, so the server refuses and its text is shown.
        compose.onNodeWithTag("code").performTextInput("ABC")
        compose.onNodeWithText("Redeem").performClick()
        compose.waitUntil(5000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Sign in again")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun chatSentMessageStopsSending() {
        val email = "ana@mail.org"
        ApiStandIn.signIn(email, "Ana")!!
        ChatSessionMonitor.cachedSessions = emptyList()
        compose.activityRule.scenario.onActivity { it.setContent { SheetContent(22) } }
        compose.onNodeWithTag("message").performTextInput("hello")
        compose.onNodeWithText("Send").performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithText("Sending…").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("hello").assertExists()
        compose.onNodeWithText("Not sent · Retry").assertDoesNotExist()
    }
}
