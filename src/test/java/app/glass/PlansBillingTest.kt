/*
 * The plans and payment flow against the in-process API stand-in: prices and invoices with each
 * gateway's fee taken off, the invoice errors the billing code tells apart, an order that survives
 * a restart and completes once test code marks it paid, and the plans screen's Free and Pro tabs
 * with "Get Pro" creating the invoice for the period on show.
 */
package app.glass

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.elbefen.app.ApiClient
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.api.ApiStandIn
import stub.api.ApiStubServer
import stub.api.TestPayments

@RunWith(RobolectricTestRunner::class)
class PlansBillingTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val api = ApiStandIn()
    private val server get() = api.server
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        // Each test has a new application; attach would keep the first test's.
        AppSettings.appContext = ctx
        AccountStore.INSTANCE.init(ctx)
        AnalyticsTracker.orderId = null
        AnalyticsTracker.status = "waiting"
        AnalyticsTracker.errorMessage = null
        AnalyticsTracker.creatingInvoice = false
        AnalyticsTracker.unavailableGateways = emptyMap()
        PricingRepository.selectProPlanTab(0)
    }

    @After fun tearDown() {
        AnalyticsTracker.pollJob?.cancel()
        ApiStubServer.setGatewayDown("nowpayments", false)
    }

    private fun signIn(email: String) = runBlocking {
        ApiClient.post("/account/email-otp/request", JSONObject().put("email", email))
        val r = ApiClient.post("/account/email-otp/verify", JSONObject().put("email", email).put("code", ApiStubServer.mailedCode(email)))
        AccountStore.INSTANCE.login(r.json!!.getString("uid"), r.json!!.getString("deviceSecret"), "Ana", email, "email")
    }

    /** Runs the main looper (where billing's coroutines resume) until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun create(plan: String, gateway: String) {
        AnalyticsTracker.selectedPlanKey = plan
        AnalyticsTracker.createInvoice(gateway)
        waitFor { !AnalyticsTracker.creatingInvoice }
    }

    @Test fun pricesAndInvoicesTakeEachGatewaysFeeOff() {
        signIn("fee@mail.org")
        runBlocking { PricingRepository.loadPrices() }
        // The first gateway with a fee is plisio, 0.5 %: 1.99, 5.97 and 23.88 less 0.5 %.
        assertArrayEquals(doubleArrayOf(1.98, 5.94, 23.76), PricingRepository.getPrices(), 0.0)
        for ((gw, plan, usd, days) in listOf(
            listOf("plisio", "monthly", 1.98, 31), listOf("cryptomus", "quarterly", 5.85, 93), listOf("tetra", "yearly", 23.88, 366))) {
            create(plan as String, gw as String)
            assertEquals(usd as Double, AnalyticsTracker.usdAmount, 0.0)
            assertEquals(days, AnalyticsTracker.days)
            assertTrue(AnalyticsTracker.invoiceUrl!!.endsWith("/pay/" + AnalyticsTracker.orderId))
        }
    }

    @Test fun invoiceErrorsTheCodeHandles() {
        signIn("err@mail.org")
        create("monthly", "bogus")
        assertEquals("This provider is not available right now. Please pick another method.", AnalyticsTracker.errorMessage)
        assertTrue(AnalyticsTracker.isCheckedRecently("bogus"))

        ApiStubServer.setGatewayDown("nowpayments", true)
        create("monthly", "nowpayments")
        assertEquals("NOWPayments is not responding right now. Please pick another method.", AnalyticsTracker.errorMessage)
        assertTrue(AnalyticsTracker.isCheckedRecently("nowpayments"))
        assertFalse(AnalyticsTracker.isCheckedRecently("plisio"))

        repeat(5) { create("monthly", "plisio"); assertEquals(null, AnalyticsTracker.errorMessage) }
        create("monthly", "plisio")
        assertEquals("Too many attempts. Please try again in a little while.", AnalyticsTracker.errorMessage)

        AccountStore.INSTANCE.deviceSecret = "stale"
        create("monthly", "plisio")
        assertEquals("Your session needs a refresh. Please close the app and open it again.", AnalyticsTracker.errorMessage)
    }

    @Test fun orderRestoredAfterRestartCompletesWhenPaid() {
        signIn("paid@mail.org")
        create("quarterly", "plisio")
        val id = AnalyticsTracker.orderId!!
        assertEquals(312, AppSettings.exitCode)
        // A restart: the in-memory order is gone, the saved one is read back and still pending.
        AnalyticsTracker.pollJob?.cancel()
        AnalyticsTracker.orderId = null
        AnalyticsTracker.restoreOrder()
        assertEquals(id, AnalyticsTracker.orderId)
        assertTrue(AnalyticsTracker.pollJob!!.isActive)
        AnalyticsTracker.checkOrderStatus(true)
        waitFor { AnalyticsTracker.notice == "Not confirmed yet." }
        assertFalse(AccountStore.INSTANCE.isPro)

        assertTrue(TestPayments.markPaid(id))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        waitFor { AccountStore.INSTANCE.isPro }
        assertEquals("success", AnalyticsTracker.status)
        assertEquals(null, AnalyticsTracker.orderId)
    }

    // A tall screen, so "Get Pro" below the plan rows and perks is on screen to be tapped.
    @Config(qualifiers = "w400dp-h1000dp")
    @Test fun plansScreenTabsShowStandInPricesAndGetProCreatesTheInvoice() {
        signIn("screen@mail.org")
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { PlansScreen() }
        compose.onNodeWithText("Free plan").assertExists()
        compose.onNodeWithText("Pro").performClick()
        waitFor { AnalyticsTracker.gateways.isNotEmpty() }
        compose.onNodeWithText("$5.94 every 3 months").assertExists()
        compose.onNodeWithText("$23.76 every year").assertExists()
        compose.onNodeWithText("Get Pro").performClick()
        waitFor { AnalyticsTracker.orderId != null }
        assertEquals("yearly", AnalyticsTracker.selectedPlanKey)
        assertEquals(23.76, AnalyticsTracker.usdAmount, 0.0)
        // The invoice page is opened for the new order.
        val page = shadowOf(ctx as android.app.Application).nextStartedActivity.data.toString()
        assertEquals(server.baseUrl() + "/pay/" + AnalyticsTracker.orderId, page)
    }
}
