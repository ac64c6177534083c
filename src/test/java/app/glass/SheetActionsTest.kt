/*
 * The sheet actions against the in-process API stand-in: email change, speed test, redeem, login
 * code, ad bonus, account delete, support chat (post, upload, save), with the error texts the
 * code checks. Goes to src/test/java/app/glass once AppSettings.kt and ApiClient.kt are in the build.
 */
package app.glass

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.elbefen.app.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.api.ApiStandIn
import stub.api.ApiStubServer
import stub.api.TestPayments
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SheetActionsTest {
    /**
     * speedTest stops this server and starts a new one, so tearDown always stops whichever server
     * is current.
     */
    private lateinit var server: ApiStubServer
    private val email = "ana@mail.org"

    @Before fun setUp() {
        // Port 0 lets the system pick a free port, and baseUrl reports it. The property is set to
        // that URL before the sign-in below.
        server = ApiStubServer.start(0)
        System.setProperty("elbefen.api.base", server.baseUrl())
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        AccountStore.INSTANCE.init(ctx)
        AppSettings.appContext = ctx
        // The !! fails setUp at once if signIn returns null.
        ApiStandIn.signIn(email, "Ana")!!
    }

    @After fun tearDown() { server.stop() }

    /** Runs [block] and returns the last code the stand-in mailed meanwhile (its stdout "mail" line). */
    private fun mailed(block: () -> Unit): String {
        val old = System.out
        val buf = ByteArrayOutputStream()
        // Output is redirected with autoflush on. The finally block restores the old stream even
        // when block throws.
        System.setOut(PrintStream(buf, true))
        try { block() } finally { System.setOut(old) }
        // For a mailed line holding code=123456 this returns "123456". If no code was printed,
        // last() throws, which fails the test.
        return Regex("code=(\\d{6})").findAll(buf.toString()).last().groupValues[1]
    }

    @Test fun emailChange() {
        val step = mutableStateOf(0); val mail = mutableStateOf("not-an-email"); val error = mutableStateOf("")
        val code = mutableStateOf(""); val sending = mutableStateOf(true)
        // An invalid address is rejected while still on step 0.
        runBlocking { MoreSheets.runEmailChangeTask(step, mail, error, code, sending) }
        assertEquals("Enter a valid email address", error.value)
        assertEquals(0, step.value)
        mail.value = "New@Mail.org"
        val sent = mailed { runBlocking { MoreSheets.runEmailChangeTask(step, mail, error, code, sending) } }
        assertEquals(1, step.value)
        // The wrong code is chosen to differ from the mailed one: "000000" normally, or "111111"
        // if that was the code sent.
        code.value = "000000".takeIf { it != sent } ?: "111111"
        runBlocking { MoreSheets.runEmailChangeTask(step, mail, error, code, sending) }
        assertEquals("Wrong code", error.value)
        code.value = sent
        runBlocking { MoreSheets.runEmailChangeTask(step, mail, error, code, sending) }
        assertEquals("new@mail.org", AccountStore.INSTANCE.email)
        assertEquals("Email changed", AppSettings.transientMessage)
        assertEquals(false, sending.value)
    }

    @Test fun speedTest() {
        val ping = mutableStateOf(0); val down = mutableStateOf(0.0); val up = mutableStateOf(0.0)
        val gauge = mutableStateOf(0.0); val jitter = mutableStateOf(0.0); val loss = mutableStateOf(0)
        val error = mutableStateOf<String?>(null); val status = mutableStateOf("")
        runBlocking { MoreSheets.runSpeedTest(AtomicBoolean(false), ping, down, up, gauge, jitter, loss, error, status) }
        assertEquals(null, error.value)
        assertEquals("idle", status.value)
        // Loss must be exactly 0.
        assertTrue(ping.value > 0 && down.value > 0 && up.value > 0 && loss.value == 0)
        // Nothing listens: the run ends after the ping with the reach error.
        server.stop()
        // down was above zero after the first run and reads 0.0 after this failed one, so the run
        // resets it before it stops at the ping.
        runBlocking { MoreSheets.runSpeedTest(AtomicBoolean(false), ping, down, up, gauge, jitter, loss, error, status) }
        assertEquals("Can't reach the test server. Check the connection and try again.", error.value)
        assertEquals(0.0, down.value, 0.0)
        // A new server is started so that tearDown has a running server to stop.
        server = ApiStubServer.start(0)
    }

    @Test fun redeemCode() {
        val code = mutableStateOf("nope"); val loading = mutableStateOf(true); val result = mutableStateOf("")
        val step = mutableStateOf("enter"); val error = mutableStateOf("")
        // An unknown code sets result to "wrong" along with the error text.
        runBlocking { submitRedeemCode(this, code, loading, result, step, error) }
        assertEquals("wrong", result.value)
        assertEquals("That code is not valid", error.value)
        TestPayments.addRedeemCode("GIFT-30", 30)
        // The code is registered as "GIFT-30" but submitted as "gift-30", and it is still
        // accepted.
        code.value = "gift-30"
        runBlocking { submitRedeemCode(this, code, loading, result, step, error) }
        assertEquals("correct", result.value)
        assertEquals("done", step.value)
        assertEquals(false, loading.value)
    }

    @Test fun loginCode() {
        val loading = mutableStateOf(true); val step = mutableStateOf("start"); val error = mutableStateOf("")
        // The first request mails a code and moves the step to "otp".
        val sent = mailed { runBlocking { requestOtp(this, loading, step, error) } }
        assertEquals("otp", step.value)
        // A second request within the minute is refused with the wait text.
        runBlocking { requestOtp(this, loading, step, error) }
        assertEquals("Please wait before requesting another code", error.value)
        val code = mutableStateOf("x"); val otp = mutableStateOf(""); val expires = mutableStateOf(0)
        runBlocking { confirmOtp(this, code, loading, otp, expires, step, error) }
        assertEquals("Wrong code", error.value)
        code.value = sent
        runBlocking { confirmOtp(this, code, loading, otp, expires, step, error) }
        assertEquals("result", step.value)
        // On success the result is an 8-character code with an expiry of 300.
        assertEquals(8, otp.value.length)
        assertEquals(300, expires.value)
    }

    @Test fun adBonus() {
        val gained = mutableStateOf(0.0); val status = mutableStateOf("loading"); val err = mutableStateOf("")
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        runBlocking { claimAdBonus(this, ctx, "rewarded", gained, status) }
        // The rewarded claim adds 500 MB, both in the returned gain and in the stored account
        // bonus.
        assertEquals(500.0, gained.value, 0.0)
        assertEquals("done", status.value)
        assertEquals(500.0, AccountStore.INSTANCE.adBonusMb, 0.0)
        // No growth on the server: the ad's result becomes the error.
        runBlocking { refreshAdReward(this, "no_fill", gained, status, err) }
        assertEquals("error", status.value)
        assertEquals("no_fill", err.value)
    }

    @Test fun deleteWithCode() {
        val step = mutableStateOf(0); val code = mutableStateOf(""); val loading = mutableStateOf(true); val error = mutableStateOf("")
        // deleteAccount at step 0 mails a code and moves to step 1.
        val sent = mailed { runBlocking { deleteAccount(true, step, code, loading, error) } }
        assertEquals(1, step.value)
        // The wrong code is whichever of "123456" and "654321" was not the one mailed.
        code.value = if (sent == "123456") "654321" else "123456"
        runBlocking { deleteAccount(true, step, code, loading, error) }
        assertEquals("Wrong code", error.value)
        assertEquals(false, loading.value)
    }

    @Test fun chatPostUploadAndSave() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val messages = mutableStateListOf<Any>(); val attachments = mutableStateListOf<Any>()
        val sending = mutableStateOf(false); val uploading = mutableStateOf(false)
        val empty = PendingMessage("", "")
        messages.add(empty)
        // An empty message fails the 1 to 4000 character check: the pending entry is marked failed
        // and the text goes to transientMessage.
        runBlocking { postMessageAction(this, sending, "Help", messages, attachments, uploading, empty).join() }
        assertTrue(empty.failed)
        assertEquals("Message must be 1 to 4000 characters", AppSettings.transientMessage)
        val hello = PendingMessage("hello", "")
        messages.add(hello)
        runBlocking { postMessageAction(this, sending, "Help", messages, attachments, uploading, hello).join() }
        // After posting, index 1 holds a ChatMessage in place of the pending entry. single() also
        // checks that exactly one session now exists, titled "Help".
        assertEquals("hello", (messages[1] as ChatMessage).text)
        assertEquals("Help", ChatSessionMonitor.cachedSessions.single().title)
        val sid = ChatSessionMonitor.cachedSessions.single().id.toString()

        val f = File.createTempFile("note", ".txt").apply { writeText("attached text") }
        // The attachment is pointed at a temporary file through a file URI string, with its size
        // taken from the file.
        val item = PendingMessage("note.txt", sid, "file", null, f.length(), android.net.Uri.fromFile(f).toString())
        messages.add(item)
        runBlocking { uploadAttachmentAction(this, sending, ctx, messages, "Help", attachments, uploading, item).join() }
        assertEquals("note.txt", (messages[2] as ChatMessage).fileName)
        assertTrue(attachments.isEmpty() && !uploading.value)

        val r = runBlocking { ApiClient.get("/account/${AccountStore.INSTANCE.uid}/chat/sessions/$sid/messages") }
        // Index 1 in the session's message list is the attachment, since it comes after "hello".
        val fileId = r.json!!.getJSONArray("messages").getJSONObject(1).getLong("id")
        // The upload stored the bytes; saving them goes through MediaStore, whose Robolectric fake
        // cannot close its file descriptor on this JVM, so only the refused download is checked.
        assertEquals("attached text", String(runBlocking { ApiClient.fetchBytes("/account/${AccountStore.INSTANCE.uid}/chat/files/$fileId") }!!))
        // No file exists with id 999, so downloadAndSave returns false.
        assertEquals(false, runBlocking { downloadAndSave(999, "none.txt") })
    }
}
