/*
 * The sheet dispatcher: SheetsKt2.Sheets() draws SheetContent(id) inside its card. The ids are
 * SheetsKt.java's switch. Sheets with a body elsewhere (SheetsKt2, NoticeSheets, the dev-tools
 * parts) are called by name; the bodies below are the smallest ones their actions need (fields,
 * a button, the result text) for the account, chat, speed-test, diagnostics and dialog sheets.
 * Ids without a case draw nothing.
 */
package app.glass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elbefen.app.AccountApi
import com.elbefen.app.ApiClient
import common.SplitTunnelSettings
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Chooses the sheet body from the id that Sheets() passes in. Each case is a constant, so the
 * order of the cases has no effect. An id with no case leaves the Column empty, and the card shows
 * no body. Some bodies are defined in this file and others are called on SheetsKt2. For example,
 * id 5 draws the DNS picker, and a pick writes AppSettings.dnsMode.
 */
@Composable
fun SheetContent(index: Int) {
    Column(Modifier.fillMaxWidth()) {
        when (index) {
            0 -> SheetsKt2.AccountSheet()
            2 -> DevicesSheet()
            // Ids 5 and 6 use the same picker with a different fourth argument. Id 5 assigns the
            // DNS mode field directly. Id 6 sends the choice through AppSettings.setProtocol.
            5 -> SheetsKt2.CardPicker("DNS Mode", SheetsKt2.dnsProviders, AppSettings.dnsMode, false) { AppSettings.dnsMode = it }
            6 -> SheetsKt2.CardPicker("Protocol", SheetsKt2.protocolItems, AppSettings.selectedProtocol, true) { AppSettings.setProtocol(it) }
            17 -> SheetsKt2.AutoConnectSheet()
            20 -> SheetsKt2.HomeCatSheet()
            22 -> ChatSheet()
            30 -> SpeedSheet()
            31 -> DiagSheet()
            32 -> SplitSheet()
            100 -> AvatarSheet()
            101 -> SwitchSheet()
            201 -> EmailSheet()
            202 -> DeleteSheet()
            300 -> SheetsKt2.ProSheet()
            302 -> SheetsKt2.ReconnectSheet()
            321 -> SignOutSheet()
            323 -> ThemeSheet()
            324 -> RedeemSheet()
            325 -> LoginCodeSheet()
            326 -> DataLimitSheet()
            327 -> AdGateSheet()
            330 -> DevToolsSheet()
            340 -> StatusSheet()
            341 -> PromoSheet()
            342 -> ClockSheet()
            310 -> BuySheet()
            311 -> PayMethodSheet()
            312 -> PayAwaitSheet()
        }
    }
}

/* ── Parts shared by the bodies ── */

/** A one-line input in a glass card; [tag] names it for tests. */
@Composable
private fun SheetField(state: MutableState<String>, hint: String, tag: String) {
    // The hint is not a placeholder inside the field. It is a separate text drawn above the
    // BasicTextField while the state is empty, so it disappears after the first character is
    // typed.
    val style = currentGlassStyle()
    Column(Modifier.fillMaxWidth().padding(bottom = 10.dp).glassCard(RoundedCornerShape(GlassRadius.field)).padding(14.dp)) {
        if (state.value.isEmpty()) glassText(hint, 15, FontWeight.Normal, style.textSecondary)
        // Every edit is written straight into the caller's MutableState. The sheet that owns the
        // state reads the same value when its button is pressed, so no copy step is needed.
        BasicTextField(
            state.value, { state.value = it }, Modifier.fillMaxWidth().testTag(tag), singleLine = true,
            textStyle = TextStyle(color = style.text, fontSize = 15.sp), cursorBrush = SolidColor(style.accent),
        )
    }
}

/** Error text in the danger colour, or nothing. */
@Composable
private fun ErrorLine(text: String?) {
    // Null and "" both draw nothing. Callers clear a shown error by setting their error state back
    // to "".
    if (!text.isNullOrEmpty()) glassText(text, 13, FontWeight.W600, currentGlassStyle().danger, Modifier.padding(bottom = 10.dp))
}

/**
 * Full-width secondary-colour text with a 10 dp gap below it. The sheets use it for prompts,
 * results and status lines, which ErrorLine shows in the danger colour instead.
 */
@Composable
private fun ResultLine(text: String) {
    glassText(text, 14, FontWeight.Normal, currentGlassStyle().textSecondary, Modifier.fillMaxWidth().padding(bottom = 10.dp))
}

/** A choice row as the auto-connect sheet draws them: accent border and a tick when [selected]. */
@Composable
private fun ChoiceRow(label: String, desc: String?, selected: Boolean, onClick: () -> Unit) {
    // The selected flag drives four things: the accent border, the tinted background, the accent
    // label colour and the trailing tick. An unselected row uses the normal border and the tile
    // colour.
    val colors = glassColors()
    val shape = RoundedCornerShape(GlassRadius.tile)
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(shape).border(1.5.dp, if (selected) colors.accent else colors.border, shape)
            .background(if (selected) colors.accent.copy(alpha = 0.12f) else tileColor())
            .glassClickable(onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the text column take the width left over, which keeps the tick against
        // the right edge.
        Column(Modifier.weight(1f)) {
            GlassText(label, 14, FontWeight.SemiBold, if (selected) colors.accent else colors.text)
            if (desc != null) GlassText(desc, 11, FontWeight.Normal, colors.muted)
        }
        if (selected) GlassIcon(GlassIcons.check(colors.accent), 18.dp)
    }
}

/* ── Account sheets ── */

@Composable
private fun DevicesSheet() {
    // Devices load once when the sheet enters composition. A null result sets the failure flag,
    // and any list replaces the rows. An empty list therefore shows no rows and no error.
    val scope = rememberCoroutineScope()
    val devices = remember { mutableStateOf<List<AccountApi.Device>>(emptyList()) }
    val failed = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // loadAccountInfo runs on the IO dispatcher. Its result is written to the state after
        // withContext returns, back in the LaunchedEffect's context.
        val list = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { loadAccountInfo() }
        if (list == null) failed.value = true else devices.value = list
    }
    SheetsKt2.Title("Devices", "Devices signed in to this account")
    if (failed.value) ErrorLine("Could not load devices")
    for (d in devices.value) {
        Row(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
            glassText(d.deviceId, 14, FontWeight.Normal, modifier = Modifier.weight(1f))
            glassText("Remove", 14, FontWeight.W600, currentGlassStyle().danger, Modifier.glassClickable {
                // The row goes at once; removeDevice puts the list back if the server refuses.
                val before = devices.value
                devices.value = before - d
                // The list from before the removal is captured and passed on, together with the
                // state, so removeDevice can restore it. The minus operator drops the first entry
                // equal to d.
                scope.launch(kotlinx.coroutines.Dispatchers.IO) { removeDevice(d, before, devices) }
            })
        }
    }
}

@Composable
private fun AvatarSheet() {
    val scope = rememberCoroutineScope()
    // A null stored value becomes index 0, so a new account starts at "Style 1" and "Colour 1".
    val pair = remember { mutableStateOf(AccountStore.INSTANCE.avatarPair ?: 0) }
    val color = remember { mutableStateOf(AccountStore.INSTANCE.avatarColor ?: 0) }
    SheetsKt2.Title("Avatar")
    Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        // The index is 0-based and shown 1-based. Each tap moves it forward and wraps modulo 12;
        // for example, index 11 ("Style 12") becomes 0 ("Style 1").
        glassText("Style ${pair.value + 1}", 15, FontWeight.W600, modifier = Modifier.glassClickable { pair.value = (pair.value + 1) % 12 })
        // Colours cycle the same way, modulo 8. From index 7 ("Colour 8"), a tap returns to index
        // 0 ("Colour 1").
        glassText("Colour ${color.value + 1}", 15, FontWeight.W600, modifier = Modifier.glassClickable { color.value = (color.value + 1) % 8 })
    }
    // The choice is stored in AccountStore first, so the app shows it before updateAvatar runs in
    // the launched coroutine. The sheet is then hidden.
    GlassButton("Save", true) {
        AccountStore.INSTANCE.setAvatar(pair.value, color.value)
        scope.launch { updateAvatar(pair, color) }
        AppSettings.hideSheet()
    }
}

@Composable
private fun SwitchSheet() {
    SheetsKt2.Title("Switch account", "Sign out of this account and into the next saved one")
    // The job is launched in AppSettings.scope, not in a scope remembered by this sheet. It is
    // therefore not cancelled when this sheet leaves composition after hideSheet.
    GlassButton("Switch", true) { AppSettings.scope.launch { switchAccountJob() }; AppSettings.hideSheet() }
}

@Composable
private fun EmailSheet() {
    val scope = rememberCoroutineScope()
    // Step 0 asks for the new address and step 1 asks for the code. The step, the fields, the
    // error and the sending flag all go to runEmailChangeTask, which can change them.
    val step = remember { mutableStateOf(0) }
    val email = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    SheetsKt2.Title("Change email", if (step.value == 0) "We send a code to the new address" else "Enter the code sent to ${email.value}")
    // The email field stays on screen during step 1, so the address can still be edited after the
    // code has been sent.
    SheetField(email, "New email", "email")
    if (step.value == 1) SheetField(code, "Code", "code")
    ErrorLine(error.value)
    GlassButton(if (step.value == 0) "Send code" else "Confirm", true) {
        // While a request is in flight, presses are ignored. Nothing in this sheet resets sending;
        // only the launched task holds it.
        if (sending.value) return@GlassButton
        // Blank input is checked here, before the flag is set. On a blank value the error is shown
        // and no request starts.
        if (step.value == 0 && email.value.isBlank()) { error.value = "Enter an email address"; return@GlassButton }
        if (step.value == 1 && code.value.isBlank()) { error.value = "Enter the code"; return@GlassButton }
        error.value = ""; sending.value = true
        scope.launch { MoreSheets.runEmailChangeTask(step, email, error, code, sending) }
    }
}

@Composable
private fun DeleteSheet() {
    val scope = rememberCoroutineScope()
    // needsOtp is recomputed from the stored email on each composition. Without an email the code
    // step never appears, and one press goes straight to the delete request.
    val needsOtp = AccountStore.INSTANCE.email.isNotEmpty()
    val step = remember { mutableStateOf(0) }
    val code = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    SheetsKt2.Title("Delete account", if (needsOtp && step.value == 1) "Enter the code sent to your email" else "This cannot be undone")
    if (needsOtp && step.value == 1) SheetField(code, "Code", "code")
    ErrorLine(error.value)
    // How the label is chosen: with needsOtp true, step 0 shows "Send code" and step 1 shows
    // "Delete account". With needsOtp false, the label is "Delete account" at every step.
    GlassButton(if (needsOtp && step.value == 0) "Send code" else "Delete account", true) {
        if (loading.value) return@GlassButton
        if (needsOtp && step.value == 1 && code.value.isBlank()) { error.value = "Enter the code"; return@GlassButton }
        error.value = ""; loading.value = true
        scope.launch { deleteAccount(needsOtp, step, code, loading, error) }
    }
}

/* ── Support chat (22) ── */

@Composable
private fun ChatSheet() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val style = currentGlassStyle()
    // The list is typed Any because it mixes ChatMessage entries parsed from the server with
    // PendingMessage entries added locally. ItemsIndexedContent draws both kinds.
    val messages = remember { mutableStateListOf<Any>() }
    val attachments = remember { mutableStateListOf<Any>() }
    val sending = remember { mutableStateOf(false) }
    val uploading = remember { mutableStateOf(false) }
    val input = remember { mutableStateOf("") }
    val subject = "Support"
    // The newest open conversation continues; none means the next message opens one.
    val session = ChatSessionMonitor.cachedSessions.filter { it.open }.maxByOrNull { it.id }
    // Without an open session, the id is the empty string. PendingMessage and attachmentFor
    // receive that empty id, and the load effect skips the fetch.
    val sessionId = session?.id?.toString() ?: ""
    // Keyed on the id, the history reloads whenever the newest open session changes, not only the
    // first time.
    LaunchedEffect(sessionId) {
        if (sessionId.isEmpty()) return@LaunchedEffect
        val r = ApiClient.get("/account/${AccountStore.INSTANCE.uid}/chat/sessions/$sessionId/messages")
        // If the response has no "messages" array, the effect returns and the current list is left
        // as it is.
        val arr = r.json?.optJSONArray("messages") ?: return@LaunchedEffect
        // mapNotNull drops entries that are not JSON objects and entries for which
        // ChatMessage.parse returns null.
        val loaded = (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(ChatMessage::parse) }
        // Pending messages are kept and added back after the loaded history. A message sent before
        // the load finished therefore survives the list being replaced, and stays at the end.
        val pending = messages.filterIsInstance<PendingMessage>()
        messages.clear(); messages.addAll(loaded); messages.addAll(pending)
        // The session is marked seen only when at least one message loaded. It uses the session's
        // own lastOut value.
        loaded.lastOrNull()?.let { if (session != null) ChatSessionMonitor.markSeen(session.id, session.lastOut) }
    }
    // The callback gets null when the user backs out of the picker; then nothing is added.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // The attachment is added to the list as a pending message before the upload starts,
            // so it shows at once.
            val item = attachmentFor(context, uri, sessionId)
            messages.add(item)
            uploadAttachmentAction(scope, sending, context, messages, subject, attachments, uploading, item)
        }
    }
    SheetsKt2.Title("Support", session?.title)
    // A snapshot of the list is taken. The item count and the row lookups then index the same
    // list, even if messages changes while the rows are drawn.
    val list = messages.toList()
    val rows = ItemsIndexedContent(list, style, scope, subject, context, messages, sending, attachments, uploading)
    // The height is capped at 360 dp, so a long history scrolls inside the card rather than
    // pushing the input off screen.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 360.dp), state = rememberLazyListState()) {
        items(list.size) { i -> rows.drawItem(this, i) }
    }
    if (messages.isEmpty()) ResultLine("Ask us anything; we usually answer within a day.")
    Spacer(Modifier.height(10.dp))
    SheetField(input, "Message", "message")
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(Modifier.weight(1f)) { GlassButton("Attach", false) { picker.launch("*/*") } }
        Column(Modifier.weight(1f)) {
            GlassButton("Send", true) {
                val text = input.value.trim()
                // A blank message, or a press while a send is in progress, does nothing. The input
                // is kept in that case.
                if (text.isEmpty() || sending.value) return@GlassButton
                // The field is cleared before the message is posted. The trimmed text lives on
                // only in the PendingMessage.
                input.value = ""
                val msg = PendingMessage(text, sessionId)
                messages.add(msg)
                postMessageAction(scope, sending, subject, messages, attachments, uploading, msg)
            }
        }
    }
}

/** A pending attachment from a picked Uri: its display name, size and kind. */
internal fun attachmentFor(context: Context, uri: Uri, sessionId: String): PendingMessage {
    // The defaults hold when the provider cannot answer: the URI's last path segment (or "file")
    // as the name, and size 0.
    var name = uri.lastPathSegment ?: "file"
    var size = 0L
    // Any exception from the query is caught and discarded, so a failing provider leaves the
    // defaults in place.
    runCatching {
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                // getColumnIndex returns -1 when a column is missing, and takeIf skips that case.
                // A null display name keeps the fallback name.
                c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = c.getString(it) ?: name }
                c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 }?.let { size = c.getLong(it) }
            }
        }
    }
    // An unknown MIME type becomes "", so the file counts as a plain file.
    val image = (context.contentResolver.getType(uri) ?: "").startsWith("image/")
    // An image gets its URI string in the preview position. For example, "image/png" gives kind
    // "image" with the preview set. "application/pdf" gives kind "file" with a null preview.
    return PendingMessage(name, sessionId, if (image) "image" else "file", if (image) uri.toString() else null, size, uri.toString())
}

/* ── Speed test (30) and diagnostics (31) ── */

@Composable
private fun SpeedSheet() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This stop flag is shared by runSpeedTest and the dismiss callback. Remembering it keeps the
    // same instance across recompositions.
    val stopped = remember { AtomicBoolean(false) }
    val job = remember { mutableStateOf<Job?>(null) }
    val ping = remember { mutableStateOf(0) }
    val down = remember { mutableStateOf(0.0) }
    val up = remember { mutableStateOf(0.0) }
    val gauge = remember { mutableStateOf(0.0) }
    // -1 marks jitter and loss as not measured, and the result line shows "–" for them. Ping uses
    // 0 for the same purpose.
    val jitter = remember { mutableStateOf(-1.0) }
    val loss = remember { mutableStateOf(-1) }
    val error = remember { mutableStateOf<String?>(null) }
    val status = remember { mutableStateOf("idle") }
    // The callback is remembered, so onDispose reaches the same stop flag and job state that the
    // Start button uses.
    val dismiss = remember { MoreSheets.DismissCallback(stopped, context, job) }
    // When the sheet leaves composition, the dismiss callback runs.
    DisposableEffect(Unit) { onDispose { dismiss.onDismiss() } }
    SheetsKt2.Title("Speed test")
    // One decimal place: a gauge value of 12.345 is drawn as "12.3 Mbps".
    glassText(String.format("%.1f Mbps", gauge.value), 34, FontWeight.Bold, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp).testTag("gauge"))
    // How the line is built: before a test, ping 0, jitter -1 and loss -1 give "Ping – · Jitter –
    // · Loss –". Jitter 4.6 is rounded by the format to "5 ms".
    ResultLine("Ping ${if (ping.value > 0) "${ping.value} ms" else "–"} · Jitter ${if (jitter.value >= 0) String.format("%.0f ms", jitter.value) else "–"} · Loss ${if (loss.value >= 0) "${loss.value}%" else "–"}")
    ResultLine("Download ${String.format("%.1f", down.value)} Mbps · Upload ${String.format("%.1f", up.value)} Mbps")
    ErrorLine(error.value)
    GlassButton(if (status.value == "idle") "Start" else "Testing…", true) {
        // Only the "idle" status starts a run. A press during any other status is ignored.
        if (status.value != "idle") return@GlassButton
        // The flag is cleared first, so a stop left over from an earlier run does not end the new
        // one at once.
        stopped.set(false)
        // The job is kept in state so the dismiss callback, which holds the same state, can reach
        // the running test.
        job.value = scope.launch { MoreSheets.runSpeedTest(stopped, ping, down, up, gauge, jitter, loss, error, status) }
    }
}

@Composable
private fun DiagSheet() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each value is a Pair of a success flag and the result text. runNetworkDiagnostics fills the
    // map, and every write causes a recomposition.
    val results = remember { mutableStateMapOf<String, Any?>() }
    LaunchedEffect(Unit) { scope.runNetworkDiagnostics(results) }
    SheetsKt2.Title("Diagnostics")
    // Rows are sorted by name, which keeps their order fixed however the checks fill the map.
    for ((name, row) in results.toList().sortedBy { it.first }) {
        // Every value must be a Pair. Any other value throws ClassCastException here, and the same
        // applies in diagnosticsReport.
        val (ok, text) = row as Pair<*, *>
        Row(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
            glassText(name, 14, FontWeight.W600, modifier = Modifier.weight(1f))
            // Only a flag that is exactly true gets the ok colour. False, null or any other value
            // shows in the danger colour.
            glassText(text.toString(), 14, FontWeight.Normal, if (ok == true) currentGlassStyle().ok else currentGlassStyle().danger)
        }
    }
    // The report is built from the results at the moment of the press. A check that has not
    // finished yet is left out.
    GlassButton("Share report", true) { shareDiagnostics(diagnosticsReport(results), context) }
}

/** The diagnostics as the shared report: one "name: result" line per check, by name. */
internal fun diagnosticsReport(results: Map<String, Any?>): String =
    results.toList().sortedBy { it.first }.joinToString("\n") { (k, v) -> "$k: ${(v as Pair<*, *>).second}" }

/* ── Dialogs 324, 325, 327 ── */

@Composable
private fun RedeemSheet() {
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf("") }
    // The step is "enter" while the form shows and becomes "done" after a successful redeem.
    // submitRedeemCode holds this state and the others.
    val step = remember { mutableStateOf("enter") }
    val error = remember { mutableStateOf("") }
    SheetsKt2.Title("Redeem code")
    // The early return means the done view replaces the form completely.
    if (step.value == "done") {
        ResultLine("Code redeemed. Your plan is updated.")
        GlassButton("Done", true) { AppSettings.hideSheet() }
        return
    }
    SheetField(code, "Access code", "code")
    // submitRedeemCode can set the result to "correct"; this line shows it under the field.
    if (result.value == "correct") ResultLine("Correct")
    ErrorLine(error.value)
    GlassButton("Redeem", true) {
        if (loading.value) return@GlassButton
        if (code.value.isBlank()) { error.value = "Enter a code"; return@GlassButton }
        error.value = ""; loading.value = true
        submitRedeemCode(scope, code, loading, result, step, error)
    }
}

@Composable
private fun LoginCodeSheet() {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    // The steps run from "start" to "otp" to "result". Any value other than "result" or "otp"
    // falls through to the send-code view.
    val step = remember { mutableStateOf("start") }
    val error = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val otpCode = remember { mutableStateOf("") }
    val expires = remember { mutableStateOf(0) }
    SheetsKt2.Title("Sign in on another device")
    when (step.value) {
        "result" -> {
            glassText(otpCode.value, 30, FontWeight.Bold, modifier = Modifier.fillMaxWidth().testTag("loginCode"))
            // Integer division: an expires value of 300 gives "5 min", and 90 gives "1 min".
            ResultLine("Enter this code on the other device within ${expires.value / 60} min.")
        }
        "otp" -> {
            ResultLine("Enter the code we sent to your email")
            SheetField(code, "Code", "code")
            ErrorLine(error.value)
            GlassButton("Confirm", true) {
                if (loading.value) return@GlassButton
                if (code.value.isBlank()) { error.value = "Enter the code"; return@GlassButton }
                error.value = ""; loading.value = true
                // confirmOtp receives the holders it can set: the shown code, expires, the step
                // and the error.
                confirmOtp(scope, code, loading, otpCode, expires, step, error)
            }
        }
        else -> {
            ResultLine("We send a code to your email first")
            ErrorLine(error.value)
            GlassButton("Send code", true) {
                if (loading.value) return@GlassButton
                error.value = ""; loading.value = true
                requestOtp(scope, loading, step, error)
            }
        }
    }
}

@Composable
private fun AdGateSheet() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val gained = remember { mutableStateOf(0.0) }
    val status = remember { mutableStateOf("idle") }
    val errorText = remember { mutableStateOf("") }
    // DisposableEffect requires a DisposableEffectResult, so onRewardSheetDispose must return one.
    // It gets the status state.
    DisposableEffect(Unit) { onRewardSheetDispose(status) }
    SheetsKt2.Title("Free bonus data", "Watch a short ad to add bonus data")
    when (status.value) {
        "done" -> ResultLine(if (gained.value > 0) "+${gained.value.toInt()} MB added" else "Done")
        "error" -> ErrorLine(errorText.value)
        "loading" -> ResultLine("Loading the ad…")
    }
    GlassButton(if (status.value == "done") "Close" else "Watch ad", true) {
        if (status.value == "done") { AppSettings.hideSheet(); return@GlassButton }
        // If the context is not an Activity, the press does nothing and the status stays as it
        // was.
        val activity = context as? Activity ?: return@GlassButton
        status.value = "loading"
        // Three callbacks are passed. The first ignores its argument. The second claims the bonus
        // with "rewarded". The third passes the result as a string to refreshAdReward.
        RewardedAdManager.INSTANCE.start(activity, { _: Any? -> }, { claimAdBonus(scope, context, "rewarded", gained, status) },
            { result: Any? -> refreshAdReward(scope, result.toString(), gained, status, errorText) })
    }
    glassText("Not now", 14, FontWeight.W600, currentGlassStyle().textSecondary,
        Modifier.fillMaxWidth().padding(top = 12.dp).glassClickable { AppSettings.hideSheet() })
}

/* ── Sign out (321) ── */

@Composable
private fun SignOutSheet() {
    SheetsKt2.Title("Sign out?", "The VPN disconnects and this device forgets the account")
    // The sheet is hidden before signOut runs.
    GlassButton("Sign out", true) { AppSettings.hideSheet(); AppSettings.signOut() }
    Spacer(Modifier.height(8.dp))
    GlassButton("Cancel", false) { AppSettings.hideSheet() }
}

/* ── Appearance (323): the root follows AccountStore's theme mode and dark flag ── */

@Composable
private fun ThemeSheet() {
    // The mode is read from AccountStore on each composition, and each row is selected by
    // comparing its key with it.
    val mode = AccountStore.INSTANCE.themeMode
    SheetsKt2.Title("Appearance")
    for ((key, label, desc) in listOf(Triple("system", "System", "Follow the device setting"), Triple("light", "Light", null), Triple("dark", "Dark", null))) {
        // A tap only updates the stored mode. The sheet stays open until Done is pressed.
        ChoiceRow(label, desc, mode == key) { AccountStore.INSTANCE.updateThemeMode(key) }
    }
    GlassButton("Done", true) { AppSettings.hideSheet() }
}

/* ── Data limit (326): opened when the free monthly quota is used up ── */

@Composable
private fun DataLimitSheet() {
    val account = AccountStore.INSTANCE
    SheetsKt2.Title("Data limit reached", "${formatDataSize(account.usedMb)} of ${formatDataSize(account.freeQuotaMb)} used this month")
    // This opens 327, the ad gate case in the dispatcher above, without hiding this sheet first.
    GlassButton("Watch an ad", true) { AppSettings.navigate(327) }
    Spacer(Modifier.height(8.dp))
    GlassButton("Get Pro", false) { AppSettings.hideSheet(); AppSettings.navigateTo("plans") }
}

/* ── Split tunnelling (32): the preferences common.SplitTunnelSettings reads ── */

@Composable
private fun SplitSheet() {
    val context = LocalContext.current
    // 0 is Context.MODE_PRIVATE. The starting values come from SplitTunnelSettings, but edits are
    // written to this preferences file under "splitEnabled", "splitInclude" and "splitApps".
    val prefs = remember { context.applicationContext.getSharedPreferences("MetrixNativeApp", 0) }
    val enabled = remember { mutableStateOf(SplitTunnelSettings.isEnabled(context)) }
    val include = remember { mutableStateOf(SplitTunnelSettings.isIncludeMode(context)) }
    val apps = remember { mutableStateOf<Set<String>>(SplitTunnelSettings.getApps(context)) }
    // The launcher query runs once each time the sheet enters composition, not on every
    // recomposition.
    val installed = remember { launcherApps(context) }
    // Sheet 32 does not scroll: the app list takes the height left and the Done button stays in view.
    Column(Modifier.fillMaxWidth()) {
        SheetsKt2.Title("Split tunneling", "Choose which apps use the VPN")
        val modes = listOf(Triple("off", "Off", "All apps use the VPN"), Triple("include", "Only these apps", "Only the ticked apps use the VPN"),
            Triple("bypass", "Bypass", "The ticked apps go around the VPN"))
        for ((key, label, desc) in modes) {
            // How the selection works: enabled false selects "off". Enabled with include true
            // selects "include", and enabled with include false selects "bypass".
            ChoiceRow(label, desc, if (key == "off") !enabled.value else enabled.value && include.value == (key == "include")) {
                enabled.value = key != "off"
                // Choosing "off" leaves the include flag as it was, so the mode picked before is
                // kept in the preferences.
                if (key != "off") include.value = key == "include"
                // Each tap writes both flags, so the two stored values always match what the rows
                // show.
                prefs.edit().putBoolean("splitEnabled", enabled.value).putBoolean("splitInclude", include.value).apply()
            }
        }
        if (enabled.value) {
            // With weight(1f, fill = false), the list can shrink to the height that is left but is
            // not stretched to fill it. heightIn caps it at 280 dp.
            LazyColumn(Modifier.fillMaxWidth().weight(1f, fill = false).heightIn(max = 280.dp)) {
                items(installed.size) { i ->
                    val (label, pkg) = installed[i]
                    ChoiceRow(label, null, pkg in apps.value) {
                        // A new set is assigned on each toggle. Replacing the value is what
                        // triggers recomposition of the state.
                        apps.value = if (pkg in apps.value) apps.value - pkg else apps.value + pkg
                        prefs.edit().putStringSet("splitApps", apps.value).apply()
                    }
                }
            }
        }
        GlassButton("Done", true) { AppSettings.hideSheet() }
    }
}

/** The apps with a launcher entry, this one left out, as (label, package) by label. */
private fun launcherApps(context: Context): List<Pair<String, String>> {
    // An app with several launcher activities appears once, under the label of its first activity.
    // The sort ignores case.
    val pm = context.packageManager
    return pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
        .map { it.loadLabel(pm).toString() to it.activityInfo.packageName }
        .filter { it.second != context.packageName }.distinctBy { it.second }.sortedBy { it.first.lowercase() }
}

/* ── Dev tools (330) from its parts ── */

@Composable
private fun DevToolsSheet() {
    // This title uses SheetTitleBar rather than SheetsKt2.Title. The sections follow in a column
    // with 10 dp between them.
    SheetTitleBar("Dev tools")
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        DevToolsUiSingletons.connectionSection()
        DevToolsUiSingletons.performanceToggles()
        DevToolsUiSingletons.mapBenchmarkSection()
        DevToolsUiSingletons.sourceSection()
        DevToolsUiSingletons.doneButton()
    }
}

/* ── Payments: buy (310), payment method (311), the order (312) over AnalyticsTracker ── */

@Composable
private fun BuySheet() {
    val style = currentGlassStyle()
    // The period index is read on each composition, so a tap on a row highlights the row and
    // changes the Pay label.
    val period = PricingRepository.getPeriodIndex()
    SheetsKt2.Title("Get Pro", "Choose a period and how to pay")
    // getOrNull turns an out-of-range gateway index into null. The method row then shows "…", and
    // price falls back to dollars.
    val gateway = AnalyticsTracker.gateways.getOrNull(PricingRepository.resolveGatewayIndex())
    // Card to card is paid in toman; the other gateways take the dollar prices the Plans tab shows.
    val price = { i: Int ->
        AnalyticsTracker.rialPrices[PricingRepository.getPlanPeriodKeys()[i]]?.takeIf { gateway == "tetra_card" }
            ?.let(AnalyticsTracker::formatToman) ?: AnalyticsTracker.formatUsd(PricingRepository.getPrices()[i])
    }
    // The price lambda uses the same index i to read the period keys and the dollar prices. Both
    // lists therefore need at least as many entries as there are labels.
    PricingRepository.getPlanLabels().forEachIndexed { i, label ->
        val color = if (i == period) style.accent else style.text
        Row(Modifier.fillMaxWidth().padding(bottom = 8.dp).glassCard(RoundedCornerShape(GlassRadius.field))
            .glassClickable { PricingRepository.setPeriodIndex(i) }.padding(14.dp)) {
            glassText(label, 15, FontWeight.W600, color, Modifier.weight(1f))
            glassText(price(i), 15, FontWeight.W600, color)
        }
    }
    // The tap sets AppSettings.exitCode to 311, the payment-method case in the dispatcher.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp).glassClickable { AppSettings.exitCode = 311 }) {
        glassText("Payment method", 14, FontWeight.Normal, style.textSecondary, Modifier.weight(1f))
        glassText(if (gateway == null) "…" else AnalyticsTracker.gatewayLabel(gateway) + " · Change", 14, FontWeight.W600, style.accent)
    }
    // A gateway load error takes precedence. Otherwise errorMessage is shown, and null or empty
    // shows nothing.
    ErrorLine(if (AnalyticsTracker.gatewayError) "Could not load the payment methods" else AnalyticsTracker.errorMessage)
    GlassButton(if (AnalyticsTracker.creatingInvoice) "Creating the invoice…" else "Pay " + price(period), true) {
        selectProPlan(period)
    }
}

@Composable
private fun PayMethodSheet() {
    val style = currentGlassStyle()
    // The index is read on each composition; rows compare against it to mark the choice.
    val chosen = PricingRepository.resolveGatewayIndex()
    SheetsKt2.Title("Payment method")
    AnalyticsTracker.gateways.forEachIndexed { i, gw ->
        Row(Modifier.fillMaxWidth().padding(bottom = 8.dp).glassCard(RoundedCornerShape(GlassRadius.field))
            .glassClickable { PricingRepository.setGatewayIndex(i); AnalyticsTracker.resetAndInitialize() }.padding(14.dp)) {
            // An unavailable gateway never shows "Selected", even when it is the chosen one. It
            // can still be tapped.
            glassText(AnalyticsTracker.gatewayLabel(gw), 15, FontWeight.W600, modifier = Modifier.weight(1f))
            // A gateway that failed in the last ten minutes is marked, not hidden.
            if (AnalyticsTracker.isCheckedRecently(gw)) glassText("Unavailable", 13, FontWeight.W600, style.danger)
            else if (i == chosen) glassText("Selected", 13, FontWeight.W600, style.accent)
        }
    }
}

@Composable
private fun PayAwaitSheet() {
    val t = AnalyticsTracker
    val inv = t.selectedInvoice
    // An open card invoice takes precedence over the order status; CardInvoice draws the whole
    // sheet.
    if (inv != null) { CardInvoice(inv); return }
    // Any status other than "success" or "cancelled" shows the waiting view.
    when (t.status) {
        "success" -> {
            SheetsKt2.Title("Payment received", "Pro is on for ${t.days} days")
            // The order is abandoned before the sheet hides, in this case and in the cancelled
            // case.
            GlassButton("Done", true) { t.abandonOrder(); AppSettings.hideSheet() }
        }
        "cancelled" -> {
            SheetsKt2.Title("Order cancelled")
            GlassButton("Close", true) { t.abandonOrder(); AppSettings.hideSheet() }
        }
        else -> {
            SheetsKt2.Title("Waiting for payment", "Pay on the payment page; Pro turns on once it is confirmed")
            // The amount line appears only for a positive dollar amount.
            if (t.usdAmount > 0) ResultLine("${t.formatUsd(t.usdAmount)} · ${t.days} days")
            if (t.notice.isNotEmpty()) ResultLine(t.notice)
            GlassButton("Open the payment page", true) { t.openInvoiceUrl() }
            Spacer(Modifier.height(8.dp))
            GlassButton("Check now", false) { t.checkOrderStatus(true) }
            Spacer(Modifier.height(8.dp))
            GlassButton("Cancel", false) { t.cancelOrder() }
        }
    }
}

/** A card-to-card invoice: the card to pay to, then the receipt photo and the card's last four digits. */
@Composable
private fun CardInvoice(inv: AnalyticsTracker.Invoice) {
    val t = AnalyticsTracker
    val receipt = remember { mutableStateOf<Uri?>(null) }
    val last4 = remember { mutableStateOf("") }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? -> if (uri != null) receipt.value = uri }
    SheetsKt2.Title("Card to card", "Pay ${t.formatToman(inv.amount)} to this card, then send the receipt")
    glassText(inv.number, 20, FontWeight.Bold, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp))
    ResultLine("${inv.owner} · ${inv.bank}")
    // A non-positive expiresAt is treated as no deadline, and no deadline line is drawn.
    if (inv.expiresAt > 0) ResultLine("Pay before ${t.formatDate(inv.expiresAt)}")
    when (inv.status) {
        "pending" -> {
            GlassButton(if (receipt.value == null) "Pick the receipt photo" else "Receipt photo picked", false) { picker.launch("image/*") }
            Spacer(Modifier.height(10.dp))
            SheetField(last4, "Last 4 digits of your card", "last4")
            ErrorLine(t.receiptError)
            // The receipt URI may be null and the digits are passed as typed, because this sheet
            // does no check of its own. Any problem comes back through t.receiptError.
            GlassButton(if (t.receiptSubmitting) "Sending…" else "Send receipt", true) { t.submitReceipt(receipt.value, last4.value) }
            Spacer(Modifier.height(8.dp))
            GlassButton("Cancel", false) { t.cancelCardInvoice(); AppSettings.hideSheet() }
        }
        "submitted" -> {
            // The review keeps being polled after the sheet closes.
            ResultLine("Receipt sent. We are checking it.")
            GlassButton("Close", true) { AppSettings.hideSheet() }
        }
        else -> {
            // "approved" gets its own message. Any other status is shown by its raw value.
            ResultLine(if (inv.status == "approved") "Payment approved: Pro is on" else "Status: ${inv.status}")
            // Unlike the submitted case, closing here calls stopPollingAndClear before hiding.
            GlassButton("Close", true) { t.stopPollingAndClear(); AppSettings.hideSheet() }
        }
    }
}
