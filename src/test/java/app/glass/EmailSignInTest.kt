/*
 * Email sign-in through EmailLoginViewModel and the real ApiClient against the in-process API
 * stand-in: address, mailed code and name reach the signed-in AccountStore; the error texts the
 * view model shows for a malformed or throw-away address, a wrong code and a 429, and none when
 * going back while the code is checked; the stored state that 426 and 428 answers change; and
 * the login screen's first step.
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
import com.elbefen.app.IntegrityChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/**
 * Drives EmailLoginViewModel in the order the login screen calls it: selectEmailMethod,
 * onEmailChange and submitEmail reach the CODE step, entering the code reaches NAME, and
 * submitName or skipName signs in. The view model works asynchronously on the scope it is given,
 * so waitFor polls its state while idling the Robolectric main looper. AccountStore is signed out
 * before each test, so every sign-in starts with nobody signed in. ApiStubServer.mailedCode reads
 * the code the server sent to an address.
 */
@RunWith(RobolectricTestRunner::class)
class EmailSignInTest {
    @get:Rule val api = ApiStandIn()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * SupervisorJob keeps one failed child from cancelling the others; Dispatchers.Default runs
     * the view model's work off the test thread, and tearDown cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Counts calls to the view model's vibrate callback; errorTexts expects exactly one, for the
     * wrong code.
     */
    private var vibrations = 0
    private val vm = EmailLoginViewModel(scope, { vibrations++ }, {})

    @Before fun setUp() {
        AccountStore.INSTANCE.init(ctx)
        // init then logout: the store is a single process-wide instance, so a sign-in from an
        // earlier test would otherwise carry over.
        AccountStore.INSTANCE.logout()
        AppSettings.attach(ctx)
    }

    @After fun tearDown() {
        scope.cancel()
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round, and throws an
     * AssertionError naming what it waited for on timeout.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Passes the address exactly as given, so callers can check how the view model normalises it.
     */
    private fun requestCode(email: String) {
        vm.selectEmailMethod()
        vm.onEmailChange(email)
        vm.submitEmail()
        waitFor("the code step") { vm.step == AuthMethod.CODE }
    }

    @Test fun emailCodeAndNameSignIn() {
        requestCode(" Ana@Mail.org ")
        assertEquals("ana@mail.org", vm.sentEmail)
        // Entering the full code starts the check with no submitCode call; even at the NAME step
        // nobody is signed in until a name is given.
        vm.onCodeChange(ApiStubServer.mailedCode("ana@mail.org"))
        waitFor("the name step") { vm.step == AuthMethod.NAME }
        assertFalse(AccountStore.INSTANCE.isLoggedIn)
        // An empty name is refused through nameInvalid; after "Ana" the store holds the name, the
        // normalised address and provider "email", and the server knows the account.
        vm.submitName()
        assertTrue(vm.nameInvalid)
        vm.onNameChange("Ana")
        vm.submitName()
        assertTrue(AccountStore.INSTANCE.isLoggedIn)
        assertEquals("Ana", AccountStore.INSTANCE.name)
        assertEquals("ana@mail.org", AccountStore.INSTANCE.email)
        assertEquals("email", AccountStore.INSTANCE.provider)
        assertTrue(runBlocking { ApiClient.get("/account/${AccountStore.INSTANCE.uid}") }.isSuccess)
    }

    @Test fun errorTexts() {
        vm.selectEmailMethod()
        vm.onEmailChange("not-an-email")
        vm.submitEmail()
        // A malformed address is caught without waiting: error is set as soon as submitEmail
        // returns.
        assertEquals("Enter a valid email address", vm.error)
        vm.onEmailChange("x@mailinator.com")
        vm.submitEmail()
        // A throw-away domain is turned down only after asynchronous work, so the loop waits for
        // an error with sending finished.
        waitFor("the provider hint") { vm.error != null && !vm.isSending }
        assertEquals("Please use a real email provider (Gmail, Outlook, Yahoo, iCloud, etc.)", vm.error)

        requestCode("bo@mail.org")
        val good = ApiStubServer.mailedCode("bo@mail.org")
        // Picks a code that differs from the mailed one: "000001" if the mailed code happens to be
        // "000000", otherwise "000000".
        vm.onCodeChange(if (good == "000000") "000001" else "000000")
        // The status goes to WRONG, then back to NORMAL with the code field cleared, and the
        // vibrate callback fires once.
        waitFor("the wrong-code state") { vm.status == SubmitStatus.WRONG }
        waitFor("the cleared code") { vm.status == SubmitStatus.NORMAL && vm.code.isEmpty() }
        assertEquals(1, vibrations)
        assertFalse(AccountStore.INSTANCE.isLoggedIn)

        vm.goBack()
        // Back at the email step, the same address is sent again straight away, so the server's
        // rate limit shows as the wait text and the step stays EMAIL.
        vm.submitEmail()
        waitFor("the 429 text") { vm.error != null && !vm.isSending }
        assertEquals("Please wait a bit before requesting another code", vm.error)
        assertEquals(AuthMethod.EMAIL, vm.step)
    }

    /** Going back while the code is checked stops the check quietly, with no network-error toast. */
    @Test fun backWhileCheckingTheCode() {
        // A Dispatchers.Main scope makes the check advance only while the test idles the main
        // looper, so goBack lands while the request is still in flight.
        val mainVm = EmailLoginViewModel(CoroutineScope(SupervisorJob() + Dispatchers.Main), {}, {})
        mainVm.selectEmailMethod()
        mainVm.onEmailChange("dee@mail.org")
        mainVm.submitEmail()
        waitFor("the code step") { mainVm.step == AuthMethod.CODE }
        mainVm.onCodeChange(ApiStubServer.mailedCode("dee@mail.org"))
        mainVm.submitCode()
        shadowOf(Looper.getMainLooper()).idle() // the check is now in flight
        assertTrue(mainVm.goBack())
        // About 500 ms of sleeping and idling lets the cancelled check wind down; no toast and the
        // email step show it was dropped quietly.
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(null, mainVm.toast)
        assertEquals(AuthMethod.EMAIL, mainVm.step)
    }

    @Test fun outdatedAppAndAttestationAnswers() {
        requestCode("cy@mail.org")
        vm.onCodeChange(ApiStubServer.mailedCode("cy@mail.org"))
        waitFor("the name step") { vm.step == AuthMethod.NAME }
        vm.skipName()
        assertEquals("cy", AccountStore.INSTANCE.name)

        // The stand-in's attestation endpoint refuses, so the server-driven check says no and
        // caches that for a short while; a 428 answer then drops the cached result.
        assertFalse(runBlocking { IntegrityChecker.runIntegrityCheck(ctx) })
        // The "until" value in MetrixIntegrity is a time in milliseconds; a value in the future
        // shows the refusal was cached.
        val cache = ctx.getSharedPreferences("MetrixIntegrity", 0)
        assertTrue(cache.getLong("until", 0) > System.currentTimeMillis())
        ApiStubServer.requireAttestation(true)
        assertEquals(428, runBlocking { ApiClient.get("/account/${AccountStore.INSTANCE.uid}") }.statusCode)
        // The -1 default tells a removed key from a zeroed one: after the 428 the key is present
        // and set to 0.
        assertEquals(0L, cache.getLong("until", -1))

        ApiStubServer.requireAttestation(false)
        // autoReconnect is cleared first, so finding it true afterwards shows the 426 handling set
        // it, together with killOnBootFlag.
        AppSettings.autoReconnect = false
        // Makes the server answer 426 with "Please update the app" to requests from this app.
        ApiStubServer.requireVersionCode(1000)
        val r = runBlocking { ApiClient.get("/account/${AccountStore.INSTANCE.uid}") }
        assertEquals(426, r.statusCode)
        assertEquals("Please update the app", r.json!!.getString("error"))
        assertTrue(AppSettings.autoReconnect && AppSettings.killOnBootFlag)
    }
}

/** The login screen in a plain activity: the methods step shows its buttons. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val api = ApiStandIn()

    @Test fun methodsStepShowsItsButtons() {
        val uiVm = EmailLoginViewModel(CoroutineScope(SupervisorJob() + Dispatchers.Main), {}, {})
        // With auto-advance off, the screen's timed work runs only when advanceTimeBy moves the
        // clock, so each step controls how far the UI has progressed.
        compose.mainClock.autoAdvance = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { LoginScreen(uiVm) }
        compose.mainClock.advanceTimeBy(500)
        for (label in listOf("Continue with Google", "Continue with Telegram", "Continue with X")) {
            compose.onNodeWithText(label).assertExists()
        }
        compose.onNodeWithText("Continue with Email").assertExists()
    }

    @Config(qualifiers = "w360dp-h800dp") // the whole provider list on screen, the email button included
    @Test fun emailStepSendsTheCodeAndMovesOn() {
        val uiVm = EmailLoginViewModel(CoroutineScope(SupervisorJob() + Dispatchers.Main), {}, {})
        compose.mainClock.autoAdvance = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { LoginScreen(uiVm) }
        compose.mainClock.advanceTimeBy(500)
        // Tapping moves to the email step; one more second on the paused clock lets it settle
        // before the prompt is looked for.
        compose.onNodeWithText("Continue with Email").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Enter your email").assertExists()
        // The address is set through the view model, not typed into the field; 100 ms on the clock
        // lets the screen recompose with it.
        uiVm.onEmailChange("ana@mail.org")
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("Send code").performClick()
        // The send request completes outside the compose clock, so this polls up to 50 times,
        // sleeping 50 ms and idling the main looper only while step is not yet CODE.
        repeat(50) { if (uiVm.step != AuthMethod.CODE) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        compose.mainClock.advanceTimeBy(1_000)
        assertEquals(AuthMethod.CODE, uiVm.step)
        // A code exists for the address only once the server has mailed one.
        assertNotNull(ApiStubServer.mailedCode("ana@mail.org"))
    }
}
