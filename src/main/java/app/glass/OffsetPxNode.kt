/*
 * Layout node behind OffsetPxModifier: places its content moved by the offset the lambda gives in
 * pixels, read at placement so a changing offset only re-places; mirrored in right-to-left
 * layouts when rtlAware.
 */
package app.glass

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

internal class OffsetPxNode(
    private var offset: Density.() -> IntOffset,
    private var rtlAware: Boolean
) : Modifier.Node(), LayoutModifierNode {
    fun setOffset(offset: Density.() -> IntOffset, rtlAware: Boolean) {
        this.offset = offset
        this.rtlAware = rtlAware
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            val value = offset()
            if (rtlAware) placeable.placeRelativeWithLayer(value.x, value.y)
            else placeable.placeWithLayer(value.x, value.y)
        }
    }
}
