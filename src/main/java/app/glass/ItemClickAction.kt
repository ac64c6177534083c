/*
 * Retries a pending message on click, either by reposting a text copy or by uploading the same
 * item again.
 */
package app.glass

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/** Click action for a pending item: a text item is replaced by a fresh copy and posted again;
    any other item is uploaded again. */
internal class ItemClickAction(
    private val item: PendingMessage,
    private val messages: SnapshotStateList<Any>,
    private val scope: CoroutineScope,
    private val sending: MethodLabel<Boolean>,
    private val subject: String,
    private val attachments: SnapshotStateList<Any>,
    private val uploading: MethodLabel<Boolean>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() { handleClick() }
    private fun handleClick() {
    if (item.type == "text") {
        // The copy is built from the text and recipient only, and it is appended after the
        // removal, so it moves to the end of messages.
        messages.remove(item)
        val resent = PendingMessage(item.text, item.recipient)
        messages.add(resent)
        postMessageAction(scope, sending, subject, messages, attachments, uploading, resent)
        return
    }
    // Non-text items are not removed or copied here before the upload action gets them.
    uploadAttachmentAction(scope, sending, context, messages, subject, attachments, uploading, item)
}
}
