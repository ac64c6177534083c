/*
 * Layout, draw and semantics node behind TextElement: lays out its plain text in the style with
 * the font resolver (overflow, soft wrap, at most maxLines, at least minLines tall), reports the
 * first and last baselines, draws it (in the color producer's color when it gives one, clipped
 * when it overflows) and exposes it as the node's semantics text. The update methods say whether
 * draw, text or layout changed; doInvalidations then re-measures, re-draws and re-reads
 * semantics as needed.
 */
package app.glass

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.LastBaseline
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

/**
 * Lays out, draws and exposes as semantics a plain string in a TextStyle. The update methods store
 * new arguments and report what changed, and the caller hands those flags to doInvalidations so
 * Compose redoes only the affected work. measure keeps its TextLayoutResult in layoutResult, and
 * draw paints that stored result, so before the first measure only the wrapped content is drawn.
 */
internal class TextNode(
    private var text: String,
    private var style: TextStyle,
    private var fontFamilyResolver: FontFamily.Resolver,
    private var overflow: TextOverflow = TextOverflow.Clip,
    private var softWrap: Boolean = true,
    private var maxLines: Int = Int.MAX_VALUE,
    private var minLines: Int = 1,
    private var color: ColorProducer? = null
) : Modifier.Node(), LayoutModifierNode, DrawModifierNode, SemanticsModifierNode {
    /**
     * Null until the first measure pass; draw skips the text while it is null.
     */
    private var layoutResult: TextLayoutResult? = null

    fun updateDraw(color: ColorProducer?, style: TextStyle): Boolean {
        // The style is compared here but not stored; updateLayoutRelatedArgs stores it, so
        // updateDraw must run before it for a draw-only style change to be seen.
        val changed = color != this.color || !style.hasSameDrawAffectingAttributes(this.style)
        this.color = color
        return changed
    }

    fun updateText(text: String): Boolean {
        val changed = text != this.text
        this.text = text
        return changed
    }

    fun updateLayoutRelatedArgs(
        style: TextStyle,
        minLines: Int,
        maxLines: Int,
        softWrap: Boolean,
        fontFamilyResolver: FontFamily.Resolver,
        overflow: TextOverflow
    ): Boolean {
        // Any one differing layout input marks a change; every argument is then stored whether it
        // changed or not.
        val changed = !style.hasSameLayoutAffectingAttributes(this.style) || minLines != this.minLines ||
            maxLines != this.maxLines || softWrap != this.softWrap || fontFamilyResolver != this.fontFamilyResolver ||
            overflow != this.overflow
        this.style = style
        this.minLines = minLines
        this.maxLines = maxLines
        this.softWrap = softWrap
        this.fontFamilyResolver = fontFamilyResolver
        this.overflow = overflow
        return changed
    }

    fun doInvalidations(styleChanged: Boolean, textChanged: Boolean, layoutChanged: Boolean) {
        // A detached node has no owner to invalidate, and measure reads the stored fields anyway
        // once it runs.
        if (!isAttached) return
        // Only the text feeds semantics, so style or layout changes leave semantics alone.
        if (textChanged) invalidateSemantics()
        if (textChanged || layoutChanged) invalidateMeasurement()
        // Drawing reads layoutResult, so anything that can re-measure also redraws.
        if (styleChanged || textChanged || layoutChanged) invalidateDraw()
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        // A fresh measurer each pass; the final 0 is its cache size, so nothing is cached between
        // passes.
        val measurer = TextMeasurer(fontFamilyResolver, this, layoutDirection, 0)
        val result = measurer.measure(
            text, style, overflow, softWrap, maxLines, constraints, layoutDirection, this, fontFamilyResolver
        )
        layoutResult = result
        // minLines is met by measuring that many lines of "H" in the same style: minLines 3
        // measures "H\nH\nH", and that height becomes the floor for the node's height.
        val minHeight = if (minLines > 1) {
            measurer.measure(List(minLines) { "H" }.joinToString("\n"), style, constraints = constraints).size.height
        } else 0
        val width = result.size.width
        // Width is the text's own width; height is the larger of the text and min-lines heights,
        // cut to the constraint's maximum.
        val height = maxOf(result.size.height, minHeight).coerceAtMost(constraints.maxHeight)
        val placeable = measurable.measure(Constraints.fixed(width, height))
        return layout(
            width, height,
            mapOf(FirstBaseline to result.firstBaseline.roundToInt(), LastBaseline to result.lastBaseline.roundToInt())
        ) { placeable.place(0, 0) }
    }

    override fun ContentDrawScope.draw() {
        val result = layoutResult
        if (result != null) {
            // Unspecified makes drawText keep the color from the style.
            val tint = color?.invoke() ?: Color.Unspecified
            // Clip only when the text overflows its box and overflow is not Visible; with Visible,
            // glyphs may draw outside the box.
            if (result.hasVisualOverflow && overflow != TextOverflow.Visible) {
                clipRect { drawText(result, tint) }
            } else {
                drawText(result, tint)
            }
        }
        // The wrapped content is drawn after the text, so it sits above it.
        drawContent()
    }

    override fun SemanticsPropertyReceiver.applySemantics() {
        text = AnnotatedString(this@TextNode.text)
    }
}
