/*
 * Test rule: runs the API stand-in in process on a free port and points the app's API setting
 * (elbefen.api.base) at it for the test, then stops it and clears the setting. signIn signs an
 * account in at the in-process stand-in as the email step does; redeemOnPromoSheet issues a code
 * through TestPayments and redeems it on the Promo Code sheet, found in the search panel.
 */
package stub.api

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.glass.AccountStore
import com.elbefen.app.ApiClient
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

class ApiStandIn : ExternalResource() {
    lateinit var server: ApiStubServer
        private set

    override fun before() {
        server = ApiStubServer.start(0)
        System.setProperty("elbefen.api.base", server.baseUrl())
    }

    override fun after() {
        server.stop()
        System.clearProperty("elbefen.api.base")
    }

    companion object {
        /** Signs [email] in with the code the in-process stand-in mailed; the uid, or null when none here mailed one. */
        fun signIn(email: String, name: String): String? = runBlocking {
            ApiClient.post("/account/email-otp/request", JSONObject().put("email", email))
            val code = ApiStubServer.mailedCode(email) ?: return@runBlocking null
            val j = ApiClient.post("/account/email-otp/verify", JSONObject().put("email", email).put("code", code)).json
                ?: return@runBlocking null
            AccountStore.INSTANCE.login(j.getString("uid"), j.getString("deviceSecret"), name, email, "email")
            j.getString("uid")
        }

        /** Issues [code] worth [days] of Pro through TestPayments, then redeems it on the Promo Code sheet up to its Done. */
        fun redeemOnPromoSheet(compose: ComposeTestRule, code: String, days: Int) {
            TestPayments.addRedeemCode(code, days)
            compose.onNodeWithText("Search").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("promo")
            compose.onNodeWithText("Promo Code").performClick()
            compose.onNodeWithTag("code").performTextInput(code)
            compose.onNodeWithText("Redeem").performClick()
            val end = System.currentTimeMillis() + 10_000
            while (!AccountStore.INSTANCE.isPro) {
                check(System.currentTimeMillis() < end) { "the code was not redeemed" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            compose.mainClock.advanceTimeBy(1_000) // the sheet says Correct for 550 ms, then shows Done
            compose.onNodeWithText("Done").performClick()
        }
    }
}
