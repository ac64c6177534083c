/*
 * Carries scroll settings into an o07 node. create builds a new node from all nine properties, and
 * update pushes the same values into an existing node through X2. Because this is a data class,
 * its generated equals and hashCode cover every property.
 */
package app.glass

import androidx.compose.ui.node.ModifierNodeElement
import app.glass.d17
import app.glass.fm5
import app.glass.jp5
import app.glass.k45
import app.glass.o07
import app.glass.to2
import app.glass.yb0

private data class ScrollableElement(
    private val state: d17,
    private val orientation: fm5,
    private val enabled: Boolean,
    private val reverseScrolling: Boolean,
    private val flingBehavior: to2?,
    private val interactionSource: k45?,
    private val bringIntoViewSpec: yb0?,
    private val useLocalOverscrollFactory: Boolean,
    private val overscrollEffect: jp5?,
) : ModifierNodeElement<o07>() {

    override fun create(): o07 = o07(
        state = state,
        orientation = orientation,
        enabled = enabled,
        reverseScrolling = reverseScrolling,
        flingBehavior = flingBehavior,
        interactionSource = interactionSource,
        bringIntoViewSpec = bringIntoViewSpec,
        useLocalOverscrollFactory = useLocalOverscrollFactory,
        overscrollEffect = overscrollEffect
    )

    /**
     * X2 takes its arguments in a different order from the constructor, with
     * useLocalOverscrollFactory and overscrollEffect ahead of enabled. Keep this order: both
     * enabled and reverseScrolling are Boolean, so swapping them would still compile.
     */
    override fun update(node: o07) {
        node.X2(
            state,
            orientation,
            useLocalOverscrollFactory,
            overscrollEffect,
            enabled,
            reverseScrolling,
            flingBehavior,
            interactionSource,
            bringIntoViewSpec
        )
    }

}
