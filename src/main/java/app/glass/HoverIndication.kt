/*
 * Draws a press, hover and focus overlay over any component through a Compose indication. The
 * factory makes one node per interaction source. On attach, each node collects that source's
 * interactions in its coroutine scope and keeps counters. It turns the counters into three flags
 * and invalidates drawing only when a flag changes. Equality by identity with a constant hash
 * makes every use of the object count as the same indication, so Compose keeps existing nodes
 * instead of recreating them.
 */
package app.glass

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.launch

object HoverIndication : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode = HoverIndicationInstance(interactionSource)

    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = -1
    class HoverIndicationInstance(private val interactionSource: InteractionSource) : Modifier.Node(), DrawModifierNode {
        private var pressed = false
        private var hovered = false
        private var focused = false

        override fun ContentDrawScope.draw() {
            drawContent()
            // A press draws a 30% black overlay and returns, so it replaces the 10% hover or focus
            // overlay rather than stacking on it.
            if (pressed) {
                drawRect(Color.Black.copy(alpha = 0.3f), size = size)
                return
            }
            if (hovered || focused) {
                drawRect(Color.Black.copy(alpha = 0.1f), size = size)
            }
        }

        override fun onAttach() {
            coroutineScope.launch {
                // Counters rather than booleans, so overlapping interactions stay active until all
                // of them end: Press, Press, Release leaves 1, still pressed.
                var pressCount = 0
                var hoverCount = 0
                var focusCount = 0
                // Runs in the node's coroutine scope, which ends on detach, so the counters start
                // again at zero when the node is attached again; interaction types not listed
                // below change no counter.
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is PressInteraction.Press -> pressCount++
                        is PressInteraction.Release -> pressCount--
                        is PressInteraction.Cancel -> pressCount--
                        is HoverInteraction.Enter -> hoverCount++
                        is HoverInteraction.Exit -> hoverCount--
                        is FocusInteraction.Focus -> focusCount++
                        is FocusInteraction.Unfocus -> focusCount--
                    }
                    val newPressed = pressCount > 0
                    val newHover = hoverCount > 0
                    val newFocused = focusCount > 0
                    var changed = false
                    if (pressed != newPressed) { pressed = newPressed; changed = true }
                    if (hovered != newHover) { hovered = newHover; changed = true }
                    if (focused != newFocused) { focused = newFocused; changed = true }
                    // A repeated Enter that leaves hovered true changes no flag, so nothing is
                    // redrawn.
                    if (changed) invalidateDraw()
                }
            }
        }
    }
}
