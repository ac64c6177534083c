/*
 * Draw node behind BackgroundElement (o10): paints the color, then the brush at the given alpha,
 * filling the shape's outline for the node's size (a plain rectangle for RectangleShape), under
 * the content. S2, R2, c and l1 set color, brush, alpha and shape; F0 reads the shape.
 */
package app.glass

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.node.DrawModifierNode

internal class o10(
    private var color: Color,
    private var brush: ec0?,
    private var alpha: Float,
    private var shape: gc7
) : Modifier.Node(), DrawModifierNode {
    fun S2(color: Color) {
        this.color = color
    }

    fun R2(brush: ec0?) {
        this.brush = brush
    }

    fun c(alpha: Float) {
        this.alpha = alpha
    }

    fun F0(): gc7 = shape

    fun l1(shape: gc7) {
        this.shape = shape
    }

    override fun ContentDrawScope.draw() {
        if (shape === RectangleShape) {
            if (color.isSpecified) drawRect(color)
            brush?.let { drawRect(it, alpha = alpha) }
        } else {
            val outline = shape.createOutline(size, layoutDirection, this)
            if (color.isSpecified) drawOutline(outline, color)
            brush?.let { drawOutline(outline, it, alpha) }
        }
        drawContent()
    }
}
