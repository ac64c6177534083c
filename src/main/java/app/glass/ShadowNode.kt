/*
 * Draw node behind ShadowElement: under its content it paints the drop shadow the shadow action
 * gives (none when it gives null), the outline of the provider's shape for the node's size in the
 * shadow's color, moved by its offset and blurred by its radius. Both are read at each draw.
 */
package app.glass

import android.graphics.BlurMaskFilter
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.node.DrawModifierNode

typealias ShapeProvider = () -> Shape
typealias Action0 = () -> Shadow?

class ShadowNode(
    var shapeProvider: ShapeProvider,
    var shadow: Action0
) : Modifier.Node(), DrawModifierNode {
    override fun ContentDrawScope.draw() {
        val spec = shadow()
        if (spec != null) {
            val outline = shapeProvider().createOutline(size, layoutDirection, this)
            val paint = Paint().apply { color = spec.color }
            if (spec.blurRadius > 0f) {
                paint.asFrameworkPaint().maskFilter = BlurMaskFilter(spec.blurRadius, BlurMaskFilter.Blur.NORMAL)
            }
            drawIntoCanvas { canvas ->
                canvas.save()
                canvas.translate(spec.offset.x, spec.offset.y)
                canvas.drawOutline(outline, paint)
                canvas.restore()
            }
        }
        drawContent()
    }
}
