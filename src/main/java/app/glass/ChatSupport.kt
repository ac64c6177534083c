/*
 * Support chat: the message types the chat list draws (ChatSession, ChatMessage, PendingMessage),
 * the bubble row, and the actions behind it: posting a text, uploading an attachment, saving a
 * received file to Downloads, and starting ChatSessionMonitor's poll loop. Messages go to
 * /account/{uid}/chat/messages and /chat/upload; a session id of "" opens a new conversation
 * titled with the subject.
 */
package app.glass

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elbefen.app.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One conversation in the session list. */
data class ChatSession(
    val id: Int,
    val title: String,
    val open: Boolean,
    val created: Long,
    val lastOut: Long,
    val lastText: String,
    val lastKind: String,
    val lastTs: Long,
)

/** A message the server holds; [timestamp] is in seconds. */
data class ChatMessage(
    val fromMe: Boolean,
    val text: String,
    val fileName: String?,
    val imageUrl: String?,
    val size: Long,
    val id: Long,
    val timestamp: Long,
) {
    companion object {
        fun parse(o: JSONObject) = ChatMessage(
            o.optBoolean("fromMe"), o.optString("text"), o.optString("fileName").ifEmpty { null },
            o.optString("imageUrl").ifEmpty { null }, o.optLong("size"), o.optLong("id"), o.optLong("ts"),
        )
    }
}

/**
 * A message on its way: type "text", or "image"/"file" for an attachment whose [source] Uri is
 * read again on retry. [recipient] is the session id ("" = a new conversation).
 */
class PendingMessage(
    val text: String,
    val recipient: String,
    val type: String = "text",
    val imageUrl: String? = null,
    val size: Long = 0L,
    val source: String? = null,
) {
    var failed by mutableStateOf(false)
}

/** Local "HH:mm" for a server time in seconds. */
fun formatTimestamp(seconds: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(seconds * 1000))

/**
 * One bubble: own messages on the right in the accent colour. A file or image offers "Save"; a
 * failed pending message offers "Retry" ([onRetry]).
 */
@Composable
fun updateBubble(
    fromMe: Boolean,
    text: String,
    fileName: String?,
    imageUrl: String?,
    size: Long,
    id: Long,
    time: String?,
    pending: PendingMessage?,
    failed: Boolean,
    onRetry: (() -> Unit)?,
) {
    val style = currentGlassStyle()
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = if (fromMe) Arrangement.End else Arrangement.Start) {
        val fill = if (fromMe) style.accent else glassSurfaceColor()
        val ink = if (fromMe) Color.White else style.text
        Column(Modifier.widthIn(max = 280.dp).background(fill, RoundedCornerShape(16.dp)).padding(horizontal = 12.dp, vertical = 8.dp)) {
            if (text.isNotEmpty()) glassText(text, 14, FontWeight.Normal, ink)
            // A pending bubble passes its type here, so a text one shows no file row.
            if (fileName != null && fileName != "text") {
                glassText(fileName + if (size > 0) " · " + (size / 1024).coerceAtLeast(1) + " KB" else "", 13, FontWeight.W600, ink)
                if (id > 0) glassText("Save", 13, FontWeight.W600, ink, Modifier.glassClickable {
                    AppSettings.scope.launch { if (imageUrl != null) savePhotoSuspend(id, fileName) else saveFileSuspend(id, fileName) }
                })
            }
            if (pending != null && failed) {
                glassText("Not sent · Retry", 12, FontWeight.W600, style.danger, Modifier.glassClickable { onRetry?.invoke() })
            } else if (pending != null) {
                glassText("Sending…", 11, FontWeight.Normal, ink.copy(alpha = 0.7f))
            } else if (time != null) {
                glassText(time, 11, FontWeight.Normal, ink.copy(alpha = 0.7f))
            }
        }
    }
}

/** The server's error text of a failed reply, or [fallback]. */
private fun errorText(r: ApiClient.ApiResponse, fallback: String): String =
    r.json?.optString("error")?.takeIf { it.isNotEmpty() } ?: fallback

/** Posts [msg]; on success its reply replaces it in [messages], otherwise it is marked failed. */
fun postMessageAction(
    scope: CoroutineScope,
    sending: MethodLabel<Boolean>,
    subject: String,
    messages: SnapshotStateList<Any>,
    attachments: SnapshotStateList<Any>,
    uploading: MethodLabel<Boolean>,
    msg: PendingMessage,
): Job = scope.launch {
    sending.value = true
    msg.failed = false
    val body = JSONObject().put("text", msg.text).put("sessionId", msg.recipient).put("subject", subject)
    val r = ApiClient.post("/account/${AccountStore.INSTANCE.uid}/chat/messages", body)
    val json = r.json
    if (r.isSuccess && json != null) {
        val i = messages.indexOf(msg)
        if (i >= 0) messages[i] = ChatMessage.parse(json) else messages.add(ChatMessage.parse(json))
        // A first message opens a session; the list gives the sheet its id.
        if (msg.recipient.isEmpty()) runCatching { ChatSessionMonitor.fetchSessions() }
    } else {
        msg.failed = true
        AppSettings.showError(errorText(r, "Could not send the message"))
    }
    sending.value = false
}

/** Uploads attachment [item] (its [PendingMessage.source]); it stays in [attachments] while in flight. */
fun uploadAttachmentAction(
    scope: CoroutineScope,
    sending: MethodLabel<Boolean>,
    context: Context,
    messages: SnapshotStateList<Any>,
    subject: String,
    attachments: SnapshotStateList<Any>,
    uploading: MethodLabel<Boolean>,
    item: PendingMessage,
): Job = scope.launch {
    item.failed = false
    uploading.value = true
    if (!attachments.contains(item)) attachments.add(item)
    val bytes = withContext(Dispatchers.IO) { readSource(context, item.source) }
    val code = if (bytes == null) -1 else {
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
        val path = "/account/${AccountStore.INSTANCE.uid}/chat/upload?sessionId=${enc(item.recipient)}&subject=${enc(subject)}"
        val mime = if (item.type == "image") "image/jpeg" else "application/octet-stream"
        ApiClient.upload(path, mapOf("Content-Type" to mime, "X-File-Name" to enc(item.text)), bytes.inputStream(), bytes.size.toLong()) {}
    }
    attachments.remove(item)
    if (code in 200..299) {
        // The upload answers with a status only; the bubble shows the sent file until the next load.
        val i = messages.indexOf(item)
        val sent = ChatMessage(true, "", item.text, item.imageUrl, bytes!!.size.toLong(), 0L, System.currentTimeMillis() / 1000)
        if (i >= 0) messages[i] = sent else messages.add(sent)
        if (item.recipient.isEmpty()) runCatching { ChatSessionMonitor.fetchSessions() }
    } else {
        item.failed = true
        AppSettings.showError(if (bytes == null) "Could not read the file" else "Upload failed")
    }
    uploading.value = false
}

private fun readSource(context: Context, source: String?): ByteArray? = try {
    val uri = Uri.parse(source ?: "")
    if (uri.scheme == "file") File(uri.path!!).readBytes()
    else context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
} catch (_: Exception) { null }

/** Downloads chat file [id] and stores it in Downloads as [name]; false when either step fails. */
suspend fun downloadAndSave(id: Long, name: String): Boolean {
    val bytes = ApiClient.fetchBytes("/account/${AccountStore.INSTANCE.uid}/chat/files/$id") ?: return false
    val fileName = name.ifEmpty { "file-$id" }
    return withContext(Dispatchers.IO) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                val resolver = AppSettings.appContext.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, java.net.URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return@withContext false
                resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: return@withContext false
            } else {
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                dir.mkdirs()
                File(dir, fileName).writeBytes(bytes)
            }
            true
        } catch (_: Exception) { false }
    }
}

/** Starts the chat-session poll (first fetch after 9 s, then every 90 s); the app calls it once at start. */
fun startChatMonitor(): Job = AppSettings.scope.launch { ChatSessionMonitor.pollLoop() }
