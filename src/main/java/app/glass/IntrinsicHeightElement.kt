/*
 * Modifier element that creates an IntrinsicHeightNode from an intrinsic size and an
 * enforceIncoming flag, and copies both onto an existing node on update. Compose compares elements
 * with equals to decide whether to call update. Equality and hashing use only height and
 * enforceIncoming, so a new inspectorInfo lambda alone never triggers an update.
 */
package app.glass

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

private class IntrinsicHeightElement(
    private val height: IntrinsicSize,
    private val enforceIncoming: Boolean,
    private val inspectorInfo: (InspectorInfo) -> Unit
) : ModifierNodeElement<IntrinsicHeightNode>() {
    override fun create(): IntrinsicHeightNode = IntrinsicHeightNode(height, enforceIncoming)

    /**
     * Mutates the existing node in place rather than replacing it.
     */
    override fun update(node: IntrinsicHeightNode) {
        node.height = height
        node.enforceIncoming = enforceIncoming
    }

    override fun equals(other: Any?): Boolean = this === other || other is IntrinsicHeightElement && height == (other as IntrinsicHeightElement).height && enforceIncoming == (other as IntrinsicHeightElement).enforceIncoming

    override fun hashCode(): Int = height.hashCode() * 31 + enforceIncoming.hashCode()
}
