/*
 * Wraps a shape provider and a shadow action as a Compose modifier element. create builds a
 * ShadowNode from both, and on recomposition update copies them onto the existing node and then
 * passes that node to n62.a.
 */
package app.glass

import androidx.compose.ui.node.ModifierNodeElement
import app.glass.n62

class ShadowElement(
    shapeProvider: ShapeProvider,
    shadow: Action0,
) : ModifierNodeElement<ShadowNode>() {
    val shapeProvider: ShapeProvider
    val shadow: Action0

    override fun create(): ShadowNode {
        return ShadowNode(shapeProvider, shadow)
    }

    /**
     * Equality and hashCode cover both fields, so an element rebuilt with the same values compares
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ShadowElement) {
            return false
        }
        val shadowElement = other
        if (shapeProvider != shadowElement.shapeProvider) {
            return false
        }
        return shadow == shadowElement.shadow
    }

    override fun hashCode(): Int {
        return 31 * shapeProvider.hashCode() + shadow.hashCode()
    }

    override fun update(node: ShadowNode) {
        node.shapeProvider = shapeProvider
        node.shadow = shadow
        n62.a(node)
    }

    init {
        this.shapeProvider = shapeProvider
        this.shadow = shadow
    }
}
