/*
 * Describes a ScrollableNode as a fixed set of parameters for the Compose modifier system: create
 * builds a node from them, and update pushes them into an existing node. equals and hashCode
 * compare all eight fields, which Compose uses to decide whether update is needed.
 */
package app.glass

internal class ScrollableElement2(
    val state: ScrollState,
    val orientation: Orientation,
    val overscrollEffect: OverscrollEffect?,
    val enabled: Boolean,
    val reverseDirection: Boolean,
    val flingBehavior: FlingBehavior?,
    val interactionSource: InteractionSource?,
    val bringIntoViewSpec: BringIntoViewSpec?
) : ModifierNodeElement<ScrollableNode>() {

    override fun create(): ScrollableNode {
        // Arguments go in ScrollableNode's own order, which differs from the field order here, so
        // any change to either order must keep them matched.
        return ScrollableNode(state, overscrollEffect, flingBehavior, orientation, enabled, reverseDirection, interactionSource, bringIntoViewSpec)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrollableElement2) return false
        if (state != other.state) return false
        if (orientation != other.orientation) return false
        if (overscrollEffect != other.overscrollEffect) return false
        if (enabled != other.enabled) return false
        if (reverseDirection != other.reverseDirection) return false
        if (flingBehavior != other.flingBehavior) return false
        if (interactionSource != other.interactionSource) return false
        return bringIntoViewSpec == other.bringIntoViewSpec
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + orientation.hashCode()
        // Nullable fields hash to 0 when null, which matches equals, where two nulls compare
        // equal.
        result = 31 * result + (overscrollEffect?.hashCode() ?: 0)
        result = 31 * result + enabled.hashCode()
        result = 31 * result + reverseDirection.hashCode()
        result = 31 * result + (flingBehavior?.hashCode() ?: 0)
        result = 31 * result + (interactionSource?.hashCode() ?: 0)
        result = 31 * result + (bringIntoViewSpec?.hashCode() ?: 0)
        return result
    }

    override fun update(node: ScrollableNode) {
        // updateParams takes the element's field order, not the constructor's.
        node.updateParams(state, orientation, overscrollEffect, enabled, reverseDirection, flingBehavior, interactionSource, bringIntoViewSpec)
    }
}
