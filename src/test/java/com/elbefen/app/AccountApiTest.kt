/*
 * ApiClient and AccountApi against the in-process API stand-in: email code sign-in, the error
 * answers the sign-in screen tells apart (malformed or throw-away email, wrong code, 429), the
 * per-account VPN credential rules, and the 426 an outdated app gets.
 */
package com.elbefen.app

import androidx.test.core.app.ApplicationProvider
import app.glass.AccountStore
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.api.ApiStandIn
import stub.api.ApiStubServer

/**
 * The tests call ApiClient and AccountApi with the ApiStandIn rule answering as the server, and
 * post wraps the suspending ApiClient.post in runBlocking so each answer is complete before it is
 * checked. The sign-in test chains the steps: request a code, read it back, verify it, then hand
 * the returned uid and deviceSecret to AccountStore, from which AccountApi later reads the account
 * through the context. Failures are told apart only by statusCode and the JSON "error" text.
 */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    @get:Rule val api = ApiStandIn()

    private fun post(path: String, body: JSONObject) = runBlocking { ApiClient.post(path, body) }

    @Test fun emailCodeSignInThenAccountCalls() {
        val email = "ana@mail.org"
        assertTrue(post("/account/email-otp/request", JSONObject().put("email", email)).isSuccess)
        // ApiStubServer.mailedCode gives the code issued for this email, so verify is sent the
        // exact code.
        val code = ApiStubServer.mailedCode(email)
        val r = post("/account/email-otp/verify", JSONObject().put("email", email).put("code", code))
        assertTrue(r.isSuccess)
        val uid = r.json!!.getString("uid")
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // init has to come before login, because getAccountId and getDeviceSecret read the account
        // back through ctx.
        AccountStore.INSTANCE.init(ctx)
        AccountStore.INSTANCE.login(uid, r.json!!.getString("deviceSecret"), "Ana", email, "email")

        assertEquals(uid, AccountApi.getAccountId(ctx))
        AccountApi.registerDevice(uid, "dev-1", "Pixel", null, "WIREGUARD", true)
        assertEquals(listOf("dev-1"), AccountApi.listDevices(uid).map { it.deviceId })
        // Free accounts get the free server only.
        val secret = AccountApi.getDeviceSecret(ctx)
        assertEquals("127.0.0.1", AccountApi.connectIkev2(uid, secret, "Germany \u2014 Frankfurt").host)
        // Only ProRequiredException is caught, so any other exception fails the test, and a normal
        // return reaches the AssertionError.
        try {
            AccountApi.connectIkev2(uid, secret, "Finland \u2014 Helsinki")
            throw AssertionError("a Pro server was served to a free account")
        } catch (_: AccountApi.ProRequiredException) {}
        // The uid is correct and only the secret is wrong, so this refusal must be
        // DeviceAuthStaleException rather than the Pro refusal.
        try {
            AccountApi.connectOvpn(uid, "Germany \u2014 Frankfurt", "udp", "wrong-secret")
            throw AssertionError("a wrong device secret was accepted")
        } catch (_: AccountApi.DeviceAuthStaleException) {}
    }

    @Test fun signInErrorsTheScreenChecks() {
        val bad = post("/account/email-otp/request", JSONObject().put("email", "not-an-email"))
        assertEquals(400, bad.statusCode)
        assertEquals("Enter a valid email address", bad.json!!.optString("error"))
        val throwAway = post("/account/email-otp/request", JSONObject().put("email", "x@mailinator.com"))
        assertTrue(throwAway.json!!.optString("error").contains("real email provider"))

        val email = "bo@mail.org"
        assertTrue(post("/account/email-otp/request", JSONObject().put("email", email)).isSuccess())
        // A second request for the same email straight after a successful one is refused with 429.
        assertEquals(429, post("/account/email-otp/request", JSONObject().put("email", email)).getStatusCode())
        // Picks a code the server did not mail: 000001 if the mailed code is 000000, otherwise
        // 000000.
        val wrong = if (ApiStubServer.mailedCode(email) == "000000") "000001" else "000000"
        val r = post("/account/email-otp/verify", JSONObject().put("email", email).put("code", wrong))
        assertFalse(r.isSuccess)
        assertEquals("Wrong code", r.json()!!.optString("error"))
    }

    @Test fun outdatedAppGets426() {
        // The server now demands version code 10 000, and the test expects the app's build to fall
        // below it.
        ApiStubServer.requireVersionCode(10_000)
        val r = runBlocking { ApiClient.get("/time") }
        assertEquals(426, r.statusCode)
        assertFalse(r.isSuccess)
        // ApiClient also sets AppSettings.setAutoReconnect(true) and setKillOnBootFlag(true) here.
    }
}
