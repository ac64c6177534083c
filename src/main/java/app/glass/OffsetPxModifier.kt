/*
 * Wraps a density-aware pixel offset lambda and an RTL flag as a node element: create builds an
 * OffsetPxNode, and update pushes both values into an existing one. Equality compares the lambda
 * by identity and ignores inspectorInfo, so a new lambda instance makes two elements unequal.
 */
package app.glass

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

private class OffsetPxModifier(
    private val offset: Density.() -> IntOffset,
    private val rtlAware: Boolean,
    private val inspectorInfo: InspectorInfo.() -> Unit
) : ModifierNodeElement<OffsetPxNode>() {
    override fun create() = OffsetPxNode(offset, rtlAware)

    override fun update(node: OffsetPxNode) {
        node.setOffset(offset, rtlAware)
    }

    override fun equals(other: Any?): Boolean =
        ((other as? OffsetPxModifier)?.let {
            offset === it.offset && rtlAware == it.rtlAware
        }) ?: false

    override fun hashCode(): Int = 31 * offset.hashCode() + rtlAware.hashCode()

    override fun toString() = "OffsetPxModifier(offset=$offset, rtlAware=$rtlAware)"
}
