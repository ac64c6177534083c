/*
 * The exit-IP lookup against the in-process API stand-in: the lookup service, the trace text,
 * a bad address, the per-network cache and clearCache, and nothing once the stand-in is gone;
 * the relay cache started from its bundled seed.
 */
package app.glass

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    @get:Rule val api = ApiStandIn()
    private val stub get() = api.server

    @Before
    fun start() {
        ServerApi.clearCache()
    }

    @Test
    fun looksUpTheExitIpAndFallsBack() = runBlocking {
        val info = ServerApi.fetchIpInfo(false)!!
        assertEquals("127.0.0.1", info.ip)
        assertEquals("Unknown location", info.location())   // the stand-in has no geo data
        assertEquals("127.0.0.1", ServerApi.resolveCountryAsync(false, 3000))
        assertEquals("203.0.113.7", ServerApi.resolveWithDispatcher("203.0.113.7", true)!!.ip)
        assertNull(ServerApi.resolveWithDispatcher("not-an-ip", true))   // the service answers 400

        ServerApi.clearCache()
        assertEquals("127.0.0.1", ServerApi.resolveFallbackAsync(true, 3000)!!.ip)
        stub.stop()
        // With the service gone, the VPN-side result stays cached, the other side finds nothing.
        assertEquals("127.0.0.1", ServerApi.resolveFallbackAsync(true, 3000)!!.ip)
        assertNull(ServerApi.resolveFallbackAsync(false, 3000))
        assertNull(ServerApi.resolveCountryAsync(true, 3000))
        ServerApi.clearCache()
        assertNull(ServerApi.resolveFallbackAsync(true, 3000))
    }

    @Test
    fun relayCacheStartsFromItsSeed() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        RelayIpCache.start(ctx, this).join()
        assertTrue(RelayIpCache.describeStatus(), RelayIpCache.describeStatus().endsWith("bundled: 0"))
        assertNull(ProfileSync.findRelayIp("Germany \u2014 Munich"))
        ProfileSync.rememberIp("Germany \u2014 Munich", "203.0.113.9", "Germany", "DE", null, null)
        assertEquals("203.0.113.9", ProfileSync.findRelayIp("Germany \u2014 Munich"))
        assertEquals("Germany" to "de", ProfileSync.geoLocationFor("Germany \u2014 Munich"))
    }
}
