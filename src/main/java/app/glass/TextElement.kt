/*
 * Describes a text modifier node for Compose. create builds a TextNode from the stored arguments,
 * and on later compositions equals decides whether update must run on the existing node. update
 * pushes style, text and layout arguments into the node and passes the three change flags to
 * doInvalidations, always with a null color.
 */
package app.glass

import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow

internal class TextElement(
    private val text: String,
    private val style: TextStyle,
    private val fontFamilyResolver: FontFamily.Resolver,
    private val overflow: TextOverflow,
    private val softWrap: Boolean,
    private val maxLines: Int,
    private val minLines: Int,
    // Not kept: the node always gets a null color producer.
    colorProvider: ColorProducer?,
) : ModifierNodeElement<TextNode>() {

    override fun create() = TextNode(
        text = text,
        style = style,
        fontFamilyResolver = fontFamilyResolver,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        overflow = overflow,
    )

    override fun update(node: TextNode) {
        // All three updates run before doInvalidations, so each flag reflects its own change; the
        // layout update is evaluated inline as an argument.
        val styleChanged = node.updateDraw(null, style)
        val textChanged = node.updateText(text)

        node.doInvalidations(
            styleChanged = styleChanged,
            textChanged = textChanged,
            layoutChanged = node.updateLayoutRelatedArgs(
                style = style,
                softWrap = softWrap,
                overflow = overflow,
                fontFamilyResolver = fontFamilyResolver,
                maxLines = maxLines,
                minLines = minLines,
            ),
        )
    }

    /**
     * Combines the same fields that equals compares, with the 31-multiplier pattern, so equal
     * elements hash alike.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = (31 * result) + style.hashCode()
        result = (31 * result) + fontFamilyResolver.hashCode()
        result = (31 * result) + overflow.hashCode()
        result = (31 * result) + softWrap.hashCode()
        result = (31 * result) + maxLines
        result = (31 * result) + minLines
        // Null color producer contributes 0.
        result = 31 * result
        return result
    }

    /**
     * Elements with equal text, style, resolver, overflow, wrap and line limits count as equal, so
     * Compose skips update for them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextElement) return false
        if (null != null) return false
        if (text != other.text) return false
        if (style != other.style) return false
        if (fontFamilyResolver != other.fontFamilyResolver) return false
        if (overflow != other.overflow) return false
        if (softWrap != other.softWrap) return false
        if (maxLines != other.maxLines) return false
        if (minLines != other.minLines) return false

        return true
    }
}
