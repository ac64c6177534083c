/*
 * Small screen parts the Compose screens call and no compiled file defines: the flag tile, the
 * loading shimmer, the Home stats strip, pull-to-refresh for the server list, the account avatar,
 * the notice sheets' action button, the protocol/DNS card item, the animated category icons
 * (paths from NavIconsKt.java's CATEGORY_ICONS, drawn at rest), the splash's hat, dot and particle
 * values, the Home layout heights, and the developer-tools rows. They draw with the glass kit.
 */
package app.glass

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** A flag tile for a country code: the code on a tinted rounded tile (no flag images bundled). */
@Composable
fun FlagImage(code: String, width: Int, height: Int, cornerRadius: Int) {
    val style = currentGlassStyle()
    val shape = RoundedCornerShape(cornerRadius.dp)
    Box(
        Modifier.size(width.dp, height.dp).clip(shape).background(style.tile).border(1.dp, style.border, shape),
        contentAlignment = Alignment.Center,
    ) {
        glassText(code.take(2).uppercase(), (height * 0.42f).roundToInt().coerceAtLeast(6), FontWeight.Bold, style.textSecondary)
    }
}

/** A loading bar with a light band sweeping across it every 1.1 s. */
@Composable
fun ShimmerBar(width: Int, height: Int, rounded: Boolean = false) {
    val style = currentGlassStyle()
    val sweep by rememberInfiniteTransition(label = "shimmer").animateFloat(
        -1f, 2f, infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart), label = "sweep",
    )
    val base = style.textSecondary.copy(alpha = 0.18f)
    val band = style.textSecondary.copy(alpha = 0.42f)
    Canvas(Modifier.size(width.dp, height.dp).clip(if (rounded) CircleShape else RoundedCornerShape(3.dp))) {
        val w = size.width
        drawRect(Brush.horizontalGradient(listOf(base, band, base), startX = (sweep - 0.5f) * w, endX = (sweep + 0.5f) * w))
    }
}

/** The strip under the Home card (36 dp compact, 48 dp otherwise): TrafficPollJob's download rate, jitter and session data. */
@Composable
fun StatsStrip(compact: Boolean = false) {
    Row(
        Modifier.fillMaxWidth().height(if (compact) 36.dp else 48.dp).glassCard(RoundedCornerShape(GlassRadius.card)).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
    ) {
        val bytes = AppSettings.sessionElapsed
        val session = if (bytes < 1048576L) "Session %.1f KB".format(bytes / 1024.0) else "Session %.1f MB".format(bytes / 1048576.0)
        for (figure in listOf("Down %.1f kbps".format(AppSettings.rxRateKbps), "Jitter %.1f".format(AppSettings.lastJitter), session)) {
            GlassText(figure, 11, FontWeight.Medium, currentGlassStyle().textSecondary, tabular = true, maxLines = 1)
        }
    }
}

/**
 * Pull-to-refresh over a lazy list: a downward drag while the list is at its top pulls a
 * spinner in; released past 72 dp it runs onRefresh and shows the spinner until it returns.
 */
@Composable
fun PullRefreshLayout(state: LazyListState, onRefresh: suspend () -> Unit, content: @Composable () -> Unit) {
    val scope = rememberCoroutineScope()
    val threshold = with(LocalDensity.current) { 72.dp.toPx() }
    var pull by remember { mutableFloatStateOf(0f) }
    var refreshing by remember { mutableStateOf(false) }
    val connection = remember(state) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (pull > 0f && available.y < 0f) {
                    val used = maxOf(available.y, -pull)
                    pull += used
                    return Offset(0f, used)
                }
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (available.y > 0f && source == NestedScrollSource.UserInput && !refreshing) {
                    pull = (pull + available.y * 0.5f).coerceAtMost(threshold * 1.5f)
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (pull >= threshold && !refreshing) {
                    refreshing = true
                    scope.launch {
                        try { onRefresh() } finally { refreshing = false; pull = 0f }
                    }
                } else if (!refreshing) {
                    pull = 0f
                }
                return Velocity.Zero
            }
        }
    }
    Box(Modifier.nestedScroll(connection)) {
        content()
        if (pull > 0f || refreshing) {
            val accent = currentGlassStyle().accent
            val spin by rememberInfiniteTransition(label = "refresh").animateFloat(
                0f, 360f, infiniteRepeatable(tween(900, easing = LinearEasing)), label = "spin",
            )
            val shown = if (refreshing) threshold else pull
            Box(
                Modifier.align(Alignment.TopCenter).offset { IntOffset(0, (shown * 0.5f).roundToInt()) }
                    .size(32.dp).glassSurface(CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(Modifier.size(18.dp)) {
                    val sweep = if (refreshing) 270f else 300f * (pull / threshold).coerceIn(0f, 1f)
                    drawArc(accent, if (refreshing) spin else 0f, sweep, false, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round))
                }
            }
        }
    }
}

/** A round avatar of the given size (dp) showing the initials on the accent colour. */
@Composable
fun Avatar(size: Int, initials: String = "") {
    val style = currentGlassStyle()
    Box(Modifier.size(size.dp).clip(CircleShape).background(style.accent), contentAlignment = Alignment.Center) {
        glassText(initials, (size * 0.4f).roundToInt(), FontWeight.Bold, Color.White)
    }
}

/** The notice sheets' full-width action button; `primary` fills it with the accent. */
@Composable
fun SectionTitle(label: String, primary: Boolean = true, onClick: () -> Unit) {
    GlassButton(label, primary, onClick = onClick)
}

/** One protocol or DNS card: title, key, description, colour; `tint` marks "Recommended". */
data class ProtocolItem(val icon: String, val key: String, val value: String, val color: Color, val tint: Boolean = false)

/* ── Animated category icons ── */

/** One stroked part of a category icon on the 24-unit grid; `glow` parts are also filled. */
private class IconPart(val pathData: String, val glow: Boolean = false)

private fun circlePath(cx: Float, cy: Float, r: Float): String =
    "M${cx - r} ${cy}a$r $r 0 1 0 ${2 * r} 0a$r $r 0 1 0 ${-2 * r} 0"

/** CATEGORY_ICONS of NavIconsKt.java, keyed by kind; an unknown kind draws "recent". */
private val CategoryIcons: Map<String, List<IconPart>> = mapOf(
    "favorites" to listOf(IconPart("M19 14c1.49-1.46 3-3.21 3-5.5A5.5 5.5 0 0 0 16.5 3c-1.76 0-3 .5-4.5 2-1.5-1.5-2.74-2-4.5-2A5.5 5.5 0 0 0 2 8.5c0 2.3 1.5 4.05 3 5.5l7 7Z", glow = true)),
    "ping" to listOf(IconPart("m12 14 4-4"), IconPart("M3.34 19a10 10 0 1 1 17.32 0")),
    "popular" to listOf(IconPart("M7 10v12"), IconPart("M15 5.88 14 10h5.83a2 2 0 0 1 1.92 2.56l-2.33 8A2 2 0 0 1 17.5 22H4a2 2 0 0 1-2-2v-8a2 2 0 0 1 2-2h2.76a2 2 0 0 0 1.79-1.11L12 2a3.13 3.13 0 0 1 3 3.88Z")),
    "recent" to listOf(IconPart(circlePath(12f, 12f, 10f)), IconPart("M12 12L16 12"), IconPart("M12 6.5L12 12")),
    "ip" to listOf(
        IconPart("M12 10a2 2 0 0 0-2 2c0 1.02-.1 2.51-.26 4"), IconPart("M14 13.12c0 2.38 0 6.38-1 8.88"),
        IconPart("M17.29 21.02c.12-.6.43-2.3.5-3.02"), IconPart("M2 12a10 10 0 0 1 18-6"), IconPart("M2 16h.01"),
        IconPart("M21.8 16c.2-2 .131-5.354 0-6"), IconPart("M5 19.5C5.5 18 6 15 6 12a6 6 0 0 1 .34-2"),
        IconPart("M8.65 22c.21-.66.45-1.32.57-2"), IconPart("M9 6.8a6 6 0 0 1 9 5.2v2"),
    ),
)

/**
 * A category icon (kind = "ip", "recent", "favorites", "ping" or "popular"): the parts stroked
 * 2 units wide with round caps and joins; glow parts are filled with the colour at `fill`
 * alpha. `progress` is read each frame; the part animations of NavIconsKt are not ported, so
 * the icon is drawn at rest.
 */
@Composable
fun CategoryIcon(kind: String, color: Color, size: Dp, fill: Float = 0f, progress: () -> Float = { 99f }) {
    val parts = CategoryIcons[kind] ?: CategoryIcons.getValue("recent")
    val paths = remember(kind) { parts.map { PathParser().parsePathString(it.pathData).toPath() } }
    Canvas(Modifier.size(size)) {
        progress()
        val unit = this.size.minDimension / 24f
        scale(unit, unit, pivot = Offset.Zero) {
            parts.forEachIndexed { i, part ->
                if (part.glow && fill > 0f) drawPath(paths[i], color.copy(alpha = color.alpha * fill.coerceIn(0f, 1f)))
                drawPath(paths[i], color, style = Stroke(2f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
        }
    }
}

@Composable
fun AnimatedIcon(name: String, tint: Color, size: Dp, progress: () -> Float = { 99f }, fill: Float = 0f) {
    CategoryIcon(name, tint, size, fill, progress)
}

/* ── Splash values ── */

/** The hat's pose; the defaults are its resting pose (shown, level, unsquashed, full shadow). */
data class HatState(
    val alpha: Float = 1f,
    val drop: Float = 0f,
    val tilt: Float = 0f,
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val shadow: Float = 1f,
)

/** A gap in the dot lattice and how far the reveal has reached it. */
data class DotPoint(val x: Float, val y: Float, val progress: Float)

/** One splash particle (dp units, ms times); position, velocity and rotation move each frame. */
class Particle(
    var x: Float,
    var y: Float,
    val size: Float,
    var rotation: Float,
    var vx: Float,
    var vy: Float,
    val spin: Float,
    val bornAt: Float,
    val lifeMs: Float,
    val accent: Boolean,
)

/** Heights (px) Home reports for its layout parts; set by Home, read by nobody yet. */
object HomeLayoutMetrics {
    var recentsHeight = 0f
        private set
    var headerHeight = 0f
        private set
    var bannerHeight = 0f
        private set
    var sheetHeight = 0f
        private set
    var homeCardHeight = 0f
        private set

    fun setRecentsHeight(value: Float) { recentsHeight = value }
    fun setHeaderHeight(value: Float) { headerHeight = value }
    fun setBannerHeight(value: Float) { bannerHeight = value }
    fun setSheetHeight(value: Float) { sheetHeight = value }
    fun setHomeCardHeight(value: Float) { homeCardHeight = value }
}

/* ── Developer tools rows ── */

@Composable
fun BigButton(label: String, primary: Boolean, onClick: () -> Unit) {
    GlassButton(label, primary, onClick = onClick)
}

/** A key on the left, its value on the right in the secondary colour. */
@Composable
fun KeyValue(key: String, value: String) {
    val style = currentGlassStyle()
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        GlassText(key, 14, FontWeight.Medium, modifier = Modifier.weight(1f))
        GlassText(value, 14, FontWeight.SemiBold, style.textSecondary, tabular = true, maxLines = 1, textAlign = TextAlign.End)
    }
}

@Composable
fun Card(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().glassCard(RoundedCornerShape(GlassRadius.card)).padding(horizontal = 14.dp, vertical = 8.dp)) {
        content()
    }
}

@Composable
fun ActionButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    val style = currentGlassStyle()
    val shape = RoundedCornerShape(GlassRadius.button)
    Box(
        modifier.height(44.dp).clip(shape).background(if (enabled) style.accent else style.toggleOff)
            .glassTapPulse(onClick, enabled),
        contentAlignment = Alignment.Center,
    ) {
        GlassText(text, 15, FontWeight.SemiBold, Color.White)
    }
}

/** Monospaced output text in a tile. */
@Composable
fun OutputBlock(text: String) {
    val style = currentGlassStyle()
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(GlassRadius.cell)).background(style.tile).padding(12.dp)) {
        GlassText(text, 12, FontWeight.Normal, style.textSecondary, tabular = true)
    }
}
