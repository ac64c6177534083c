/*
 * Small types AnimatedContentTransitionScopeImpl (SizeAnimationScope.kt) builds on:
 * SizeAnimationScope, the part of a content transition scope it implements; s34, a layout node
 * whose intrinsic sizes are those of the wrapped content; and uj.e(), the "no size measured yet"
 * marker (a size no measure pass produces).
 */
package app.glass

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.IntSize

interface SizeAnimationScope<S> {
    val initialState: S
    val targetState: S

    fun using(contentTransform: ContentTransform, sizeTransform: SizeTransform): ContentTransform
}

abstract class s34 : Modifier.Node(), LayoutModifierNode {
    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurable: IntrinsicMeasurable, height: Int): Int =
        measurable.minIntrinsicWidth(height)

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurable: IntrinsicMeasurable, height: Int): Int =
        measurable.maxIntrinsicWidth(height)

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int): Int =
        measurable.minIntrinsicHeight(width)

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int): Int =
        measurable.maxIntrinsicHeight(width)
}

object uj {
    private val unset = IntSize(Int.MIN_VALUE, Int.MIN_VALUE)

    fun e(): IntSize = unset
}
