/*
 * The notice rules against the API stand-in: which notice sheet opens (status before promo, only
 * into a free sheet channel, each once), expiry on the server's clock, and the clock-offset sheet.
 */
package app.glass

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.api.ApiStandIn
import stub.api.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class WorkSchedulerTest {
    @get:Rule val api = ApiStandIn()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /** The app's sheet channel: the open sheet, -1 for none. */
    private var sheet = -1
    private fun nowSec() = System.currentTimeMillis() / 1000

    @Before fun channel() {
        WorkScheduler.openSheet = { n -> (sheet == -1).also { if (it) sheet = n } }
        runBlocking { WorkScheduler.refresh() } // the clock as the stand-in reads it now
        sheet = -1
    }

    @After fun reset() {
        ApiStubServer.setClockSkew(0)
        ApiStubServer.setNotice("info", "", "", 0)
        ApiStubServer.setOffer(0, "", 0)
    }

    @Test fun statusOpensFirstThenThePromoOnceTheChannelIsFree() = runBlocking {
        ApiStubServer.setNotice("maintenance", "", "Upgrading", nowSec() + 3600)
        ApiStubServer.setOffer(30, "Spring sale", nowSec() + 7200)
        WorkScheduler.loadStatus(ctx)
        assertEquals(340, sheet)
        assertEquals("maintenance", WorkScheduler.currentStatus()!!.type)
        WorkScheduler.loadOffer(ctx)
        assertEquals(340, sheet) // the promo waits while a sheet is open
        assertEquals(30, WorkScheduler.discountPercent())
        assertTrue(WorkScheduler.offerTimeLeft() in 7190..7200)

        sheet = -1
        WorkScheduler.refresh()
        assertEquals(341, sheet)
        sheet = -1
        WorkScheduler.refresh()
        assertEquals(-1, sheet) // each notice opens once
        assertEquals("1 d 1 h", WorkScheduler.formatDuration(90_061))
        assertEquals("2 h 0 min", WorkScheduler.formatDuration(7200))
        assertEquals("1 min", WorkScheduler.formatDuration(20))
    }

    @Test fun expiredNoticeAndOfferAreDroppedOnRefresh() = runBlocking {
        val until = nowSec() + 2
        ApiStubServer.setNotice("issue", "Slow servers", "", until)
        ApiStubServer.setOffer(20, "Weekend", until)
        WorkScheduler.loadStatus(ctx)
        WorkScheduler.loadOffer(ctx)
        assertEquals("Slow servers", WorkScheduler.currentStatus()!!.title)
        assertEquals(20, WorkScheduler.discountPercent())

        Thread.sleep(until * 1000 - System.currentTimeMillis() + 50)
        WorkScheduler.refresh()
        assertNull(WorkScheduler.currentStatus())
        assertEquals(0, WorkScheduler.discountPercent())
        assertEquals(0L, WorkScheduler.offerTimeLeft())
    }

    @Test fun clockSheetOpensOnlyFromFiveMinutesOff() = runBlocking {
        WorkScheduler.loadStatus(ctx)
        WorkScheduler.loadOffer(ctx)
        sheet = -1
        ApiStubServer.setClockSkew(4 * 60_000L) // device 4 min behind: tolerated
        WorkScheduler.refresh()
        assertEquals(-4, WorkScheduler.clockOffsetMinutes())
        assertEquals(-1, sheet)

        ApiStubServer.setClockSkew(-3 * 3_600_000L) // device 3 h ahead
        WorkScheduler.refresh()
        assertEquals(180, WorkScheduler.clockOffsetMinutes())
        assertEquals(342, sheet)
    }
}
