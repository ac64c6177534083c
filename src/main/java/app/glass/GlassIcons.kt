/*
 * Icons of the glass kit: GlassIcon (and its other names GlassGlyph and icon) draws a Badge, a
 * list of SVG shapes, or nothing for anything else; IconSpec/GlassIconSpec build a Badge from a
 * Compose Color; GlassIcons, IconProvider and Icons are the Kotlin facades over IconFactory.
 * A Badge's glyph name is looked up in the Material icon set (filled or outlined, by the same
 * snake_case name); a name the set lacks is drawn as a plain placeholder, a rounded square with
 * the name's first letter. ColorOps lets Java code box and unbox Compose colours, and
 * RegionRegistry lists the region keys IconFactory.regionItem accepts.
 */
package app.glass

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons as MaterialIcons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Locale

/** Boxing helpers for Java callers, which cannot name Color's value-class members. */
object ColorOps {
    @JvmStatic
    fun box(value: Long): Any = Color(value.toULong())

    @JvmStatic
    fun value(color: Any): Long = (color as Color).value.toLong()

    @JvmField
    val WHITE: Long = Color.White.value.toLong()

    @JvmField
    val BLACK: Long = Color.Black.value.toLong()

    @JvmStatic
    fun alpha(value: Long): Float = Color(value.toULong()).alpha

    @JvmStatic
    fun copyAlpha(value: Long, alpha: Float): Long = Color(value.toULong()).copy(alpha = alpha).value.toLong()

    @JvmStatic
    fun fromFloats(red: Float, green: Float, blue: Float, alpha: Float): Long = Color(red, green, blue, alpha).value.toLong()

    @JvmStatic
    fun fromRgb(red: Int, green: Int, blue: Int): Long = Color(red, green, blue).value.toLong()

    @JvmStatic
    fun fromRgba(red: Int, green: Int, blue: Int, alpha: Int): Long = Color(red, green, blue, alpha).value.toLong()
}

/** Region icon keys, "region_" plus the lower-case region name with spaces as underscores. */
object RegionRegistry {
    val regions: Map<String, String> = listOf("Europe", "Asia", "Middle East", "Africa", "Americas")
        .associateBy { "region_" + it.lowercase(Locale.ROOT).replace(' ', '_') }
}

internal fun Color.packed(): Long = value.toLong()

/** A Material glyph by name, in the given colour. */
fun IconSpec(name: String, color: Color, filled: Boolean): Badge = Badge(name, color.packed(), filled, null)

fun GlassIconSpec(name: String, color: Color, filled: Boolean): Badge = IconSpec(name, color, filled)

/** Kotlin names for IconFactory's badges. */
object GlassIcons {
    private val f get() = IconFactory.INSTANCE
    fun chevronRight(c: Color): Badge = f.chevronItem(c.packed())
    fun chevron(c: Color): Badge = f.chevronItem(c.packed())
    fun auto(c: Color): Badge = f.autoItem(c.packed(), false)
    fun freeTab(c: Color): Badge = f.shieldItem(c.packed(), false)
    fun freePlan(c: Color): Badge = f.shieldItem(c.packed(), false)
    fun proTab(c: Color, filled: Boolean): Badge = f.plansItem(c.packed(), filled)
    fun premium(c: Color): Badge = f.premiumItem(c.packed())
    fun lock(c: Color): Badge = f.lockItem(c.packed(), false)
    fun check(c: Color): Badge = f.checkItem(c.packed())
    fun named(name: String, c: Color): Badge = IconSpec(name, c, false)
    fun protocolIcon(key: String, c: Color): Badge = f.protocolItem(key, c.packed())
    fun dnsIcon(key: String, c: Color): Badge = f.dnsItem(key, c.packed())
    fun search(c: Color): Badge = f.searchItem(c.packed())
    fun sort(c: Color): Badge = f.sortItem(c.packed())
    fun topServers(c: Color): Badge = f.trendingItem(c.packed())
    fun globe(c: Color): Badge = f.autoItem(c.packed(), false)
    fun star(c: Color, filled: Boolean): Badge = f.favoriteItem(c.packed(), filled)
    fun region(name: String, c: Color): Badge = f.regionItem(name, c.packed())
}

object IconProvider {
    fun checkItem(c: Color): Badge = IconFactory.INSTANCE.checkItem(c.packed())
    fun hammerItem(c: Color): Badge = IconFactory.INSTANCE.hammerItem(c.packed())
    fun clockItem(c: Color): Badge = IconFactory.INSTANCE.scheduleItem(c.packed())
}

/** Sign-in provider marks (brand glyphs are not in the Material set: drawn as placeholders). */
object Icons {
    fun google(): Badge = Badge("google", Color(0xFF4285F4).packed(), false, "google")
    fun telegram(): Badge = Badge("telegram", Color(0xFF2AABEE).packed(), false, "telegram")
    fun x(c: Color): Badge = Badge("x", c.packed(), false, "x")
}

private val glyphCache = HashMap<String, ImageVector?>()

/** snake_case glyph name → Material ImageVector (filled or outlined set), or null. */
internal fun materialGlyph(name: String, filled: Boolean): ImageVector? {
    val key = (if (filled) "f:" else "o:") + name
    synchronized(glyphCache) {
        if (glyphCache.containsKey(key)) return glyphCache[key]
    }
    val pascal = name.split('_', '-').filter { it.isNotEmpty() }
        .joinToString("") { it.replaceFirstChar { ch -> ch.uppercaseChar() } }
    val sets = if (filled) listOf("filled" to MaterialIcons.Filled, "outlined" to MaterialIcons.Outlined)
        else listOf("outlined" to MaterialIcons.Outlined, "filled" to MaterialIcons.Filled)
    var found: ImageVector? = null
    for ((pkg, owner) in sets) {
        found = try {
            Class.forName("androidx.compose.material.icons.$pkg.${pascal}Kt")
                .getMethod("get$pascal", owner.javaClass).invoke(null, owner) as ImageVector
        } catch (e: ReflectiveOperationException) {
            null
        } catch (e: LinkageError) {
            null
        }
        if (found != null) break
    }
    synchronized(glyphCache) { glyphCache[key] = found }
    return found
}

/** Draws a Badge (Material glyph, 0.9× when it names an SVG key) or a list of SvgShapes. */
@Composable
fun GlassIcon(icon: Any?, size: Dp = 22.dp, modifier: Modifier = Modifier) {
    when (icon) {
        is Badge -> {
            val color = Color(icon.color.toULong())
            val vector = remember(icon.name, icon.isFilled) { materialGlyph(icon.name, icon.isFilled) }
            val drawn = if (icon.svgKey != null) size * 0.9f else size
            Box(modifier.size(size), contentAlignment = Alignment.Center) {
                if (vector != null) {
                    Image(rememberVectorPainter(vector), icon.name, Modifier.size(drawn), colorFilter = ColorFilter.tint(color))
                } else {
                    GlyphPlaceholder(icon.name, color, drawn)
                }
            }
        }
        is List<*> -> SvgShapes(icon.filterIsInstance<SvgShape>(), size, modifier)
        else -> Unit
    }
}

@Composable
fun GlassGlyph(icon: Any?, size: Dp) = GlassIcon(icon, size)

@Composable
fun icon(icon: Any?, size: Dp) = GlassIcon(icon, size)

@Composable
private fun GlyphPlaceholder(name: String, color: Color, size: Dp) {
    Box(Modifier.size(size).border(1.5.dp, color, RoundedCornerShape(size / 4)), contentAlignment = Alignment.Center) {
        glassText(name.take(1).uppercase(), (size.value * 0.5f).toInt().coerceAtLeast(6), FontWeight.Bold, color)
    }
}

/** SVG shapes on a 24-unit grid, filled and/or stroked as each shape says. */
@Composable
private fun SvgShapes(shapes: List<SvgShape>, size: Dp, modifier: Modifier) {
    val paths = remember(shapes) {
        shapes.map { s ->
            PathParser().parsePathString(s.pathData).toPath().apply {
                if (s.isEvenOdd) fillType = PathFillType.EvenOdd
            }
        }
    }
    Canvas(modifier.size(size)) {
        val unit = this.size.width / 24f
        scale(unit, unit, pivot = androidx.compose.ui.geometry.Offset.Zero) {
            shapes.forEachIndexed { i, s ->
                s.fill?.let { drawPath(paths[i], it) }
                s.stroke?.let {
                    drawPath(paths[i], it, style = Stroke(s.strokeWidth, cap = if (s.isRoundCap) StrokeCap.Round else StrokeCap.Butt))
                }
            }
        }
    }
}
