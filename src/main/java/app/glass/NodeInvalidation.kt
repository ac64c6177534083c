/*
 * Invalidations the modifier elements ask for after an update: n62.a redraws a draw node,
 * i67.b recomputes the semantics of a node that has semantics.
 */
package app.glass

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateSemantics

object n62 {
    fun a(node: DrawModifierNode) = node.invalidateDraw()
}

object i67 {
    fun b(node: Modifier.Node) {
        (node as? SemanticsModifierNode)?.invalidateSemantics()
    }
}
