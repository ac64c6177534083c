/*
 * The plans and payment flow against the in-process API stand-in: prices and invoices with each
 * gateway's fee taken off, the invoice errors the billing code tells apart, an order that survives
 * a restart and completes once test code marks it paid, and the plans screen's Free and Pro tabs
 * with "Get Pro" creating the invoice for the period on show. From the running app (NativeActivity,
 * Plans tab): the order sheet (312) after Get Pro, its "Cancel" and "Check now", a gateway that is
 * down and the payment-method sheet (311) back to the buy sheet (310), and a card-to-card invoice
 * taking its receipt. Plans at the screen's width (the Free tab's support row at 900 dp, not at
 * 411 dp), and a Pro account's plan panel (ActiveSub) after a redeemed code.
 */
package app.glass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.elbefen.app.AccountApi
import com.elbefen.app.EngineHost
import com.elbefen.app.NativeActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stub.api.ApiStandIn
import stub.api.ApiStubServer
import stub.api.TestPayments
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PlansBillingTest {
    @get:Rule val engine = EngineHost()
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val api = ApiStandIn()
    private val server get() = api.server
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        // Each test has a new application; attach would keep the first test's.
        AppSettings.appContext = ctx
        AccountStore.INSTANCE.init(ctx)
        AccountStore.INSTANCE.logout() // the store is process-wide: no plan from an earlier test
        AnalyticsTracker.orderId = null
        AnalyticsTracker.status = "waiting"
        AnalyticsTracker.errorMessage = null
        AnalyticsTracker.creatingInvoice = false
        AnalyticsTracker.unavailableGateways = emptyMap()
        AnalyticsTracker.selectedInvoice = null
        AnalyticsTracker.gateways = emptyList()
        AppSettings.exitCode = -1
        PricingRepository.selectProPlanTab(0)
        PricingRepository.setGatewayIndex(-1)
        PricingRepository.setPeriodIndex(2)
    }

    @After fun tearDown() {
        AnalyticsTracker.pollJob?.cancel()
        AnalyticsTracker.refreshJob?.cancel()
        ApiStubServer.setGatewayDown("nowpayments", false)
    }

    private fun signIn(email: String) = ApiStandIn.signIn(email, "Ana")!!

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

    /** Starts the app, lets the splash end and opens the Plans tab. */
    private fun openPlans(): ActivityController<NativeActivity> {
        val app = Robolectric.buildActivity(NativeActivity::class.java).setup()
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(5_000)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Plans").performClick()
        return app
    }

    /** Signs in, starts the app and opens the Plans tab's Pro prices. */
    private fun openProPlans(email: String): NativeActivity {
        signIn(email)
        val activity = openPlans().get()
        compose.onNodeWithText("Pro").performClick()
        waitFor { AnalyticsTracker.gateways.isNotEmpty() }
        return activity
    }

    /** Plans gets the screen's width: the Free tab's support row shows at 900 dp, not on a 411 dp phone. */
    @Test fun supportRowFollowsTheScreenWidth() {
        signIn("wide@mail.org")
        for ((qualifiers, shown) in listOf("w900dp-h1200dp" to true, "w411dp-h891dp" to false)) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            val app = openPlans()
            assertEquals(shown, compose.onAllNodesWithText("Questions about your plan?").fetchSemanticsNodes().isNotEmpty())
            app.pause().stop().destroy()
        }
    }

    /**
     * A free account sees the Free and Pro tabs; made Pro with a two-day code on the Promo Code
     * sheet it sees its plan instead: the days left, "Ending soon" in the warning colour, the dates
     * and the data used; Renew opens the buy sheet.
     */
    @Config(qualifiers = "w400dp-h1200dp")
    @Test fun proAccountSeesItsPlanAndRenews() {
        signIn("sub@mail.org")
        AccountApi.reportUsage(ctx, 1536.0)
        openPlans()
        compose.onNodeWithText("Free plan").assertExists()
        ApiStandIn.redeemOnPromoSheet(compose, "END-2", 2)
        compose.onNodeWithText("Free plan").assertDoesNotExist()
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("days left").assertExists()
        compose.onNodeWithText("1.5 GB").assertExists()
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText("Ending soon").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(createGlassStyle(AccountStore.INSTANCE.isDarkTheme).warning, layouts[0].layoutInput.style.color)
        val expires = AccountStore.INSTANCE.planExpiresAt!! * 1000
        val dates = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
        compose.onNodeWithText(dates.format(Date(expires - 2 * 86_400_000L))).assertExists()
        compose.onNodeWithText(dates.format(Date(expires))).assertExists()
        compose.onNodeWithText("Renew").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { !AnalyticsTracker.loading } // the buy sheet reloads the payment options
        assertEquals(310, AppSettings.exitCode)
        compose.onNodeWithText("Choose a period and how to pay").assertExists()
    }

    /** Picks a method on sheet 311, which reopens 310 and reloads the payment options: waits for that load. */
    private fun pickMethod(label: String) {
        compose.onNodeWithText(label).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { !AnalyticsTracker.loading }
    }

    private fun getPro() {
        compose.onNodeWithText("Get Pro").performClick()
        waitFor { !AnalyticsTracker.creatingInvoice && AppSettings.exitCode == 312 }
    }

    @Config(qualifiers = "w400dp-h1200dp")
    @Test fun getProShowsTheWaitingOrder() {
        openProPlans("wait@mail.org")
        getPro()
        compose.onNodeWithText("Waiting for payment").assertExists()
        compose.onNodeWithText("$23.76 · 366 days").assertExists()
    }

    @Config(qualifiers = "w400dp-h1200dp")
    @Test fun cancelEndsTheOrder() {
        openProPlans("cancel@mail.org")
        getPro()
        val id = AnalyticsTracker.orderId!!
        compose.onNodeWithText("Cancel").performClick()
        waitFor { AnalyticsTracker.status == "cancelled" }
        compose.onNodeWithText("Order cancelled").assertExists()
        // Cancelled on the server too: it can no longer be paid.
        assertFalse(TestPayments.markPaid(id))
    }

    @Config(qualifiers = "w400dp-h1200dp")
    @Test fun checkNowAfterPaymentShowsSuccess() {
        openProPlans("check@mail.org")
        getPro()
        compose.onNodeWithText("Check now").performClick()
        waitFor { AnalyticsTracker.notice == "Not confirmed yet." }
        compose.onNodeWithText("Not confirmed yet.").assertExists()
        assertTrue(TestPayments.markPaid(AnalyticsTracker.orderId!!))
        compose.onNodeWithText("Check now").performClick()
        waitFor { AnalyticsTracker.status == "success" }
        waitFor { AccountStore.INSTANCE.isPro }
        compose.onNodeWithText("Payment received").assertExists()
    }

    @Config(qualifiers = "w400dp-h1200dp")
    @Test fun aDownGatewayShowsItsErrorAndAnotherMethodIsPicked() {
        openProPlans("down@mail.org")
        ApiStubServer.setGatewayDown("plisio", true)
        compose.onNodeWithText("Get Pro").performClick()
        waitFor { AnalyticsTracker.errorMessage != null }
        compose.onNodeWithText("Plisio is not responding right now. Please pick another method.").assertExists()
        compose.onNodeWithText("Pay with Plisio · Change").performClick()
        compose.onNodeWithText("Unavailable").assertExists()
        pickMethod("NOWPayments")
        assertEquals(310, AppSettings.exitCode)
        compose.onNodeWithText("NOWPayments · Change").assertExists()
        compose.onNodeWithText("Pay $23.76").performClick()
        waitFor { AppSettings.exitCode == 312 }
        compose.onNodeWithText("Waiting for payment").assertExists()
        assertTrue(AnalyticsTracker.invoiceUrl!!.endsWith("/pay/" + AnalyticsTracker.orderId))
    }

    @Config(qualifiers = "w400dp-h1200dp")
    @Test fun aCardOrderShowsItsInvoiceAndSendsTheReceipt() {
        val activity = openProPlans("card@mail.org")
        compose.onNodeWithText("Pay with Plisio · Change").performClick()
        pickMethod("Card to card")
        compose.onNodeWithText("Pay 2,490,000 T").performClick()
        waitFor { AnalyticsTracker.selectedInvoice != null }
        compose.onNodeWithText("0000 0000 0000 0000").assertExists()
        // The receipt photo comes back from the picker the sheet starts.
        val photo = java.io.File.createTempFile("receipt", ".jpg")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo)
        compose.onNodeWithText("Pick the receipt photo").performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        compose.onNodeWithTag("last4").performTextInput("12-34")
        compose.onNodeWithText("Send receipt").performClick()
        waitFor { AnalyticsTracker.selectedInvoice?.status == "submitted" }
        compose.onNodeWithText("Receipt sent. We are checking it.").assertExists()
    }
}
