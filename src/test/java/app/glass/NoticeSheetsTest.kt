/*
 * The notice loop as the app start runs it opens the status sheet (340) and its "Got it" closes it;
 * the developer tools' "Done" closes sheet 330 and leaves the VPN state alone.
 */
package app.glass

import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.api.ApiStubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NoticeSheetsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private val activity = host.get()

    /** Takes the composition off the window, so its recomposer (and the tap animation) ends with the test. */
    @After fun closeHost() {
        activity.setContentView(View(activity))
        shadowOf(Looper.getMainLooper()).idle()
        host.destroy()
    }

    @Test fun noticeLoopOpensTheStatusSheetAndGotItClosesIt() {
        val server = ApiStubServer.start(0)
        System.setProperty("elbefen.api.base", server.baseUrl())
        ApiStubServer.setNotice("maintenance", "", "Servers restart tonight", System.currentTimeMillis() / 1000 + 3600)
        AppSettings.attach(activity)
        AppSettings.exitCode = -1
        val loop = AppSettings.appScope.launch { runNoticeUpdates(activity) }
        try {
            // The status loads 1.5 s after the start; its request runs on an IO thread.
            val looper = shadowOf(Looper.getMainLooper())
            for (i in 0 until 100) {
                if (AppSettings.exitCode == 340) break
                looper.idleFor(Duration.ofMillis(100)); Thread.sleep(20)
            }
            assertEquals(340, AppSettings.exitCode)

            activity.setContent { Column { StatusSheet() } }
            compose.onNodeWithText("Scheduled maintenance").assertExists()
            compose.onNodeWithText("Servers restart tonight").assertExists()
            compose.onNodeWithText("Got it").performClick()
            assertEquals(-1, AppSettings.exitCode)
        } finally {
            loop.cancel()
            // The loop's one-off offer load (5 s after the start) runs in the app scope: let it end here.
            val looper = shadowOf(Looper.getMainLooper())
            looper.idleFor(Duration.ofSeconds(6))
            for (i in 0 until 50) { Thread.sleep(20); looper.idle() }
            ApiStubServer.setNotice("info", "", "", 0)
            server.stop()
            System.clearProperty("elbefen.api.base")
        }
    }

    @Test fun devToolsDoneClosesTheSheet() {
        AppSettings.attach(activity)
        AppSettings.isVpnEnabled = true
        AppSettings.exitCode = 330
        activity.setContent { Column { DevToolsUiSingletons.connectionSection(); DevToolsUiSingletons.doneButton() } }
        compose.onNodeWithText("Done").performClick()
        assertEquals(-1, AppSettings.exitCode)
        assertEquals(true, AppSettings.isVpnEnabled)
        AppSettings.isVpnEnabled = false
    }
}
