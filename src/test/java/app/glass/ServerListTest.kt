/*
 * The server list: ServerPinger's signal buckets and sort keys, one ping round against the API
 * stand-in (the test hosts file points the catalog hosts at this machine), the five
 * network-diagnostics rows, and the Servers screen listing the catalogue and filtering it by search. Goes to src/test/java/app/glass
 * once AppSettings.kt (with ApiClient, ConfigFlags, the jobs) and NativeVpnBridge (listServers,
 * listProfiles as ServerInfo), WidgetHelper and VpnWidgetProvider are in the build; all four
 * passed against those.
 */
package app.glass

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class ServerListTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val api = ApiStandIn()
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun start() {
        AppSettings.attach(ctx)
        ServerPinger.results.clear()
    }

    private fun server(host: String?, rank: Int, bucket: Int) =
        ServerInfo("Europe", "C", "City", "cc", rank, bucket, "C \u2014 $host", true, true, host, 0.0, 0.0)

    @Test
    fun bucketsAndSortKeys() {
        ServerPinger.results.putAll(mapOf("a" to 120, "b" to 200, "c" to 450, "d" to 600, "e" to -1))
        val (a, b, c, d, e) = listOf("a", "b", "c", "d", "e").map { server(it, 3, 4) }
        assertEquals(listOf(4, 3, 2, 1, 1), listOf(a, b, c, d, e).map { ServerPinger.signalLevel(it) })
        assertEquals(2, ServerPinger.signalLevel(server("unmeasured", 3, 2)))  // the server's own default
        assertEquals(120, ServerPinger.sortKey(a))
        assertEquals(10_003, ServerPinger.sortKey(e))                           // unreachable: by rank
        assertEquals(99_999, ServerPinger.sortKey(server(null, 0, 4)))
        assertEquals(listOf(a, b, e), AppSettings.sortByRank(listOf(e, b, a)))
    }

    @Test
    fun pingRoundReachesThisMachineAndIsCached() = runBlocking {
        ServerPinger.refresh(ctx, true)
        val hosts = ServerCatalog.all().mapNotNull { it.host }.distinct()
        // Each host is dialled: the hosts file puts the secondary one where nothing listens.
        assertTrue((ServerPinger.results["primary.vpn.example"] ?: 0) > 0)
        assertEquals(-1, ServerPinger.results["secondary.vpn.example"])
        ServerPinger.results.clear()
        ServerPinger.attach(ctx)
        assertEquals(hosts.toSet(), ServerPinger.results.keys)
    }

    @Test
    fun diagnosticsFillFiveRows() = runBlocking {
        val rows = mutableStateMapOf<String, Any?>()
        runNetworkDiagnostics(rows)
        while (rows.size < 5) delay(20)
        assertEquals(false to "Not connected", rows["VPN tunnel"])
        assertEquals(true, (rows.entries.first { it.key.endsWith(" servers") }.value as Pair<*, *>).first)
        assertEquals(true to "1.1.1.1 \u00B7 Cloudflare", rows["DNS"])
        assertEquals(true to "127.0.0.1 \u00B7 Unknown location", rows["Public IP"])
        assertEquals(true to "OK", rows["Internet"])
    }

    @Test
    fun screenListsTheCatalogueAndSearchFiltersIt() {
        AppSettings.searchQuery = ""
        AppSettings.sortMode = 2   // regions by name: Africa, Americas, Asia, Europe…
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { ServersScreen() }
        compose.onNodeWithText("Africa").assertExists()
        compose.onNodeWithText("Americas").assertExists()
        compose.onNodeWithText("Auto").assertExists()
        compose.runOnIdle { AppSettings.searchQuery = "lond" }
        compose.onNodeWithText("Europe").assertExists()
        compose.onNodeWithText("United Kingdom").assertExists()
        assertEquals(0, compose.onAllNodesWithText("Africa").fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithText("Auto").fetchSemanticsNodes().size)
    }
}
