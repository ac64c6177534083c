/*
 * Describes a text modifier to Compose. create builds a TextNode from the element's values. When a
 * new element is not equal to the previous one, update pushes its values into the existing node.
 * equals and hashCode therefore decide whether that update happens at all.
 */
package app.glass

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.text.AnnotatedString.Range
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.geometry.Rect
import androidx.compose.foundation.text.TextAutoSize

/**
 * update evaluates all four update calls in order (draw, text, layout, callbacks) and passes their
 * results to doInvalidations together. The colorProvider and autoSize arguments are neither stored
 * nor passed on, and create and update send null in their places. hashCode folds each field as
 * result = 31 * result + hash, with a null lambda hashing to 0; for example, a text hash of 5
 * followed by a style hash of 7 gives 162. Callbacks are compared by identity, so a new lambda
 * instance on each recomposition counts as a change.
 */
class TextElement2(val text: AnnotatedString, val style: TextStyle, val fontFamilyResolver: FontFamily.Resolver, val onTextLayout: ((TextLayoutResult) -> Unit)?, val overflow: TextOverflow, val softWrap: Boolean, val maxLines: Int, val minLines: Int, val placeholders: List<Range<Placeholder>>?, val onPlaceholder: ((List<Rect?>) -> Unit)?, val selectionController: TextSelectionController?, colorProvider: ColorProducer?, autoSize: TextAutoSize?, val onShowTranslation: ((TextNode.TextSubstitutionValue) -> Unit)?) : ModifierNodeElement<TextNode>() { override fun create(): TextNode = TextNode(text, style, fontFamilyResolver, onTextLayout, overflow, softWrap, maxLines, minLines, placeholders, onPlaceholder, selectionController, null, null, onShowTranslation); override fun update(node: TextNode) { node.doInvalidations(node.updateDraw(null, style), node.updateText(text), node.updateLayoutRelatedArgs(style, placeholders, minLines, maxLines, softWrap, fontFamilyResolver, overflow, null), node.updateCallbacks(onTextLayout, onPlaceholder, selectionController, onShowTranslation)) }; override fun hashCode(): Int { var result: Int = text.hashCode(); result = 31 * result + style.hashCode(); result = 31 * result + fontFamilyResolver.hashCode(); result = 31 * result + onTextLayout.hashCode(); result = 31 * result + overflow.hashCode(); result = 31 * result + softWrap.hashCode(); result = 31 * result + maxLines; result = 31 * result + minLines; result = 31 * result + placeholders.hashCode(); result = 31 * result + onPlaceholder.hashCode(); /* two slots that always hash as 0 */ result = 31 * result + 0; result = 31 * result + 0; result = 31 * result + onShowTranslation.hashCode(); return result }; override fun equals(other: Any?): Boolean { if (this === other) return true; if (other !is TextElement2) return false; if (null != null) return false; if (text != other.text) return false; if (style != other.style) return false; if (placeholders != other.placeholders) return false; if (fontFamilyResolver != other.fontFamilyResolver) return false; if (onTextLayout !== other.onTextLayout) return false; if (onShowTranslation !== other.onShowTranslation) return false; if (softWrap != other.softWrap) return false; if (onPlaceholder !== other.onPlaceholder) return false; if (overflow != other.overflow) return false; if (maxLines != other.maxLines) return false; if (minLines != other.minLines) return false; if (selectionController != other.selectionController) return false; return true }}
