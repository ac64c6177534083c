/*
 * Test rule: runs the API stand-in in process on a free port and points the app's API setting
 * (elbefen.api.base) at it for the test, then stops it and clears the setting. signIn signs an
 * account in at the in-process stand-in as the email step does.
 */
package stub.api

import app.glass.AccountStore
import com.elbefen.app.ApiClient
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.rules.ExternalResource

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
    }
}
