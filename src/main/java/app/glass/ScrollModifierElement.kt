/*
 * Describes a scroll modifier as plain data: create builds a ScrollableNode from the three fields,
 * and update copies them onto an existing node.
 */
package app.glass

import androidx.compose.ui.node.ModifierNodeElement

internal class ScrollModifierElement(
    private val scrollState: ScrollState,
    private val reverseScrolling: Boolean,
    private val isVertical: Boolean
) : ModifierNodeElement<ScrollableNode>() {
    /**
     * Equality and hashCode use the same three fields, so equal elements always hash alike.
     */
    override fun equals(other: Any?) =
        other is ScrollModifierElement &&
            scrollState == other.scrollState &&
            reverseScrolling == other.reverseScrolling &&
            isVertical == other.isVertical

    override fun hashCode(): Int {
        var result = scrollState.hashCode()
        result = 31 * result + reverseScrolling.hashCode()
        result = 31 * result + isVertical.hashCode()
        return result
    }

    override fun create() = ScrollableNode(scrollState, reverseScrolling, isVertical)

    override fun update(node: ScrollableNode) {
        node.state = scrollState
        node.reverseScrolling = reverseScrolling
        node.isVertical = isVertical
    }
}
