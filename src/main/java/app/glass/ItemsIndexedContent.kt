/*
 * Renders one lazy list row by the runtime type of the item at the given index. Strings become
 * header labels, chat messages become bubbles with formatted times, and pending messages become
 * own bubbles wired to a retry click action. The class holds the shared lists, state labels and
 * scope, so drawItem needs only the index. Items of any other type draw nothing.
 */
package app.glass

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class ItemsIndexedContent(
    private val items: List<Any>,
    private val style: SpeedSheetStyle,
    private val scope: CoroutineScope,
    private val subject: String,
    private val context: Context,
    private val messages: SnapshotStateList<Any>,
    private val sending: MethodLabel<Boolean>,
    private val attachments: SnapshotStateList<Any>,
    private val uploading: MethodLabel<Boolean>,
    ) {
    @Composable
    fun drawItem(itemScope: LazyItemScope, index: Int) {
        // Throws for an index outside items.
        val item = items[index]

        if (item is String) {
            // String entries are drawn as a full-width label row.
            glassText(
                            item, 11, FontWeight.W600,
                            style.headerColor,
                            Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        )
        } else if (item is ChatMessage) {
            // The last three arguments are null, false and null for sent messages; the pending
            // branch fills these same slots with the item, its failed flag and the click action.
            updateBubble(
                            item.fromMe,
                            item.text,
                            item.fileName,
                            item.imageUrl,
                            item.size,
                            item.id,
                            formatTimestamp(item.timestamp),
                            null,
                            false,
                            null
            )
        } else if (item is PendingMessage) {
            // Keyed so the click action is only recreated when the item, scope,
            // subject or context change, not on every recomposition.
            val clickAction = remember(item, scope, subject, context) {
                ItemClickAction(item, messages, scope, sending, subject, attachments, uploading, context)
            }

            // Pending bubbles are always shown as from me, with id -1L and no timestamp. The type
            // string goes in the slot where a chat message passes its file name.
            updateBubble(
                            true,
                            item.text,
                            item.type,
                            item.imageUrl,
                            item.size,
                            -1L,
                            null,
                            item,
                            item.failed,
                            clickAction
            )
        }
    }
}
