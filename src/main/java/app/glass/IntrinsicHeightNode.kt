/*
 * Layout node behind IntrinsicHeightElement: measures its content at the content's min or max
 * intrinsic height for the incoming max width (fitted into the incoming constraints when
 * enforceIncoming), and reports that same height as its own intrinsic height.
 */
package app.glass

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrain

internal class IntrinsicHeightNode(
    var height: IntrinsicSize,
    var enforceIncoming: Boolean
) : Modifier.Node(), LayoutModifierNode {
    private fun intrinsicHeight(measurable: IntrinsicMeasurable, width: Int): Int =
        if (height == IntrinsicSize.Min) measurable.minIntrinsicHeight(width) else measurable.maxIntrinsicHeight(width)

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val content = Constraints.fixedHeight(intrinsicHeight(measurable, constraints.maxWidth).coerceAtLeast(0))
        val placeable = measurable.measure(if (enforceIncoming) constraints.constrain(content) else content)
        return layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
    }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int) =
        intrinsicHeight(measurable, width)

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int) =
        intrinsicHeight(measurable, width)
}
