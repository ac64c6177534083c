/*
 * Carries a background color, an optional brush, alpha and shape into an o10 node, and compares
 * elements on those four values only.
 */
package app.glass

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import app.glass.ec0
import app.glass.gc7
import app.glass.i67
import app.glass.n62
import app.glass.o10

private class BackgroundElement(
    val color: Color = Color.Unspecified,
    val brush: ec0? = null,
    val alpha: Float,
    val shape: gc7,
    val inspectorInfo: InspectorInfo.() -> Unit,
) : ModifierNodeElement<o10>() {
    override fun create() = o10(color, brush, alpha, shape)

    override fun update(node: o10) {
        node.S2(color)
        node.R2(brush)
        node.c(alpha)
        // The shape setter and i67.b run only when the node's current shape differs, so an
        // unchanged shape skips that extra call.
        if (node.F0() != shape) {
            node.l1(shape)
            i67.b(node)
        }
        // Called after every update, whether or not the shape changed.
        n62.a(node)
    }

    // inspectorInfo takes no part in equality
    override fun equals(other: Any?): Boolean {
        val otherElement = other as? BackgroundElement ?: return false
        return color == otherElement.color &&
            brush == otherElement.brush &&
            alpha == otherElement.alpha &&
            shape == otherElement.shape
    }

    /**
     * Combines the same four fields as equals, with 31 as the multiplier and 0 for a null brush,
     * so equal elements always share a hash.
     */
    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + (brush?.hashCode() ?: 0)
        result = 31 * result + alpha.hashCode()
        result = 31 * result + shape.hashCode()
        return result
    }
}
