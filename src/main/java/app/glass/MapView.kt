/*
 * The map canvas in Kotlin, under the names NativeMap.kt calls (MapView, LocalTileProvider); the
 * colours, sizes, projection and drawing order are those of the compiled-style MapCanvasKt.java,
 * which cannot compile and stays excluded. The camera, the animating flag and the live fill/line
 * values are read through lambdas at draw time. The second parameter is the caller's interactive
 * flag (NativeMap.kt passes MapState.isInteractive); this canvas takes no gestures, and the dark or
 * light look follows the glass style in force. One world copy is 2^zoom × 512 dp wide and is
 * repeated across the width. With labels (hex mode) it draws raster tiles, then each country's
 * dot cells blended toward the background; without labels it draws filtered tiles at zoom 1 and
 * a finer zoom, then every highlighted country's fill, then every border.
 */
package app.glass

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import java.util.Locale
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt

/** Raster tile source (style, zoom, x, y); the default has no tiles. */
val LocalTileProvider = compositionLocalOf<(String, Int, Int, Int) -> ImageBitmap?> { { _, _, _, _ -> null } }

@Composable
fun MapView(
    cameraOf: () -> MapPosition,
    interactive: Boolean,
    geo: List<GeoShape>,
    highlights: List<TileStyle>,
    modifier: Modifier = Modifier,
    flagOf: () -> Boolean = { false },
    loadLabels: Boolean = false,
    borders: List<TileSet?> = emptyList(),
    lives: () -> FloatArray? = { null }
) {
    val tiles = LocalTileProvider.current
    val dark = currentGlassStyle().isDark
    // The style is the tile set key handed to the provider.
    val style = if (loadLabels) (if (dark) "dark_hexb" else "light_hexb") else (if (dark) "dark_nolabels" else "light_nolabels")
    val geoByName = remember(geo) { geo.associateBy { it.name } }
    val targetNames = highlights.map { it.name.uppercase(Locale.ROOT) }
    // One path per highlight, same order, null where no shape has that upper-case name; the
    // labelled mode draws dot cells instead and needs none.
    val paths = remember(geo, targetNames, loadLabels) {
        if (loadLabels) emptyList() else targetNames.map { name -> geoByName[name]?.let { shapePath(it) } }
    }
    Canvas(modifier.fillMaxSize()) {
        drawMapCanvas(cameraOf, flagOf, lives, loadLabels, dark, tiles, style, borders, highlights, paths)
    }
}

private fun shapePath(shape: GeoShape): Path = Path().apply {
    fillType = PathFillType.EvenOdd
    for (poly in shape.paths) {
        if (poly.size < 4) continue
        moveTo(poly[0], poly[1])
        var k = 2
        while (k + 1 < poly.size) { lineTo(poly[k], poly[k + 1]); k += 2 }
        close()
    }
}

private fun DrawScope.drawMapCanvas(
    cameraOf: () -> MapPosition, flagOf: () -> Boolean, coordsOf: () -> FloatArray?, loadLabels: Boolean, dark: Boolean,
    tiles: (String, Int, Int, Int) -> ImageBitmap?, style: String, borders: List<TileSet?>,
    highlights: List<TileStyle>, paths: List<Path?>
) {
    val camera = cameraOf()
    flagOf()
    val coords = coordsOf()
    val width = size.width; val height = size.height
    val tilePx = (2.0.pow(camera.zoom()) * 512.0).toFloat() * density
    // The camera's projected point lands at the canvas centre.
    val baseOx = width / 2f - (MercatorProjection.toTileX(camera.longitude()) * tilePx).toFloat()
    val baseOy = height / 2f - (MercatorProjection.toTileY(camera.latitude()) * tilePx).toFloat()
    // The world copies that overlap the screen.
    val minTx = floor(-baseOx / tilePx).toInt()
    val maxTx = floor((width - baseOx) / tilePx).toInt()
    if (loadLabels) {
        drawRect(if (dark) Color(0xFF2D3137) else Color(0xFFC3D8EC))
        val tz = (camera.zoom() + 2.0).roundToInt().coerceIn(2, 5)
        drawTileLayer(tiles, style, tz, tilePx, baseOx, baseOy)
        val lightFill = if (dark) Color(0xFF1E1F21) else Color(0xFFFDFAF6)
        borders.forEachIndexed { index, tileSet ->
            val highlight = highlights.getOrNull(index) ?: return@forEachIndexed
            val level = tileSet?.levelAt(tz) ?: return@forEachIndexed
            val q = pointX(coords, index, highlight.fillWidth)
            val r = pointY(coords, index, highlight.borderWidth)
            if (q <= 0f && r <= 0f) return@forEachIndexed
            val margin = DotTile.paddingToUnits(level.padding)
            val fillColor = blendColors(lightFill, highlight.fillColor, 0.5f)
            val borderColor = blendColors(fillColor, highlight.borderColor, 0.6f)
            // Drawn in unit coordinates scaled by tilePx, so this is 0.7 dp on screen.
            val stroke = if (r > 0f) Stroke(width = 0.7f * density / tilePx, join = StrokeJoin.Miter) else null
            for (tileX in minTx..maxTx) {
                val ox = tileX * tilePx + baseOx
                val u0 = -ox / tilePx; val u1 = (width - ox) / tilePx
                val v0 = -baseOy / tilePx; val v1 = (height - baseOy) / tilePx
                if (u1 < -margin || u0 > 1f + margin) continue
                // Only the visible cells of the 16 x 16 grid are drawn.
                val cells = DotTile.GRID.toFloat()
                val ixMin = floor((u0 - margin) * cells).toInt().coerceIn(0, 15)
                val ixMax = floor((u1 + margin) * cells).toInt().coerceIn(0, 15)
                val iyMin = floor((v0 - margin) * cells).toInt().coerceIn(0, 15)
                val iyMax = floor((v1 + margin) * cells).toInt().coerceIn(0, 15)
                withTransform({ translate(ox, baseOy); scale(tilePx, tilePx, Offset.Zero) }) {
                    for (iy in iyMin..iyMax) for (ix in ixMin..ixMax) {
                        val cell = level.cells[DotTile.GRID * iy + ix] ?: continue
                        if (q > 0f) drawPath(cell, fillColor, alpha = q)
                        if (stroke != null) drawPath(cell, borderColor, alpha = r, style = stroke)
                    }
                }
            }
        }
        return
    }
    drawRect(if (dark) Color(0xFF0B0C0F) else Color(0xFFDCE3EA))
    val filter = if (dark) boostFilter else shiftFilter
    // Zoom 1 tiles are the base layer under a finer zoom, which is skipped when it is also 1.
    drawTilesAtZoom(tiles, style, 1, tilePx, baseOx, baseOy, filter, FilterQuality.Low)
    val maxEager = (camera.zoom() + 1.0).roundToInt().coerceIn(0, 5)
    if (maxEager != 1) drawTilesAtZoom(tiles, style, maxEager, tilePx, baseOx, baseOy, filter, FilterQuality.Low)
    for (tileX in minTx..maxTx) {
        withTransform({ translate(tileX * tilePx + baseOx, baseOy); scale(tilePx, tilePx, Offset.Zero) }) {
            // Every fill first, so no border is covered by a later fill.
            highlights.forEachIndexed { index, highlight ->
                val path = paths.getOrNull(index) ?: return@forEachIndexed
                val q = pointX(coords, index, highlight.fillWidth)
                if (q > 0f) drawPath(path, highlight.fillColor, alpha = q)
            }
            highlights.forEachIndexed { index, highlight ->
                val path = paths.getOrNull(index) ?: return@forEachIndexed
                val r = pointY(coords, index, highlight.borderWidth)
                if (r > 0f) drawPath(path, highlight.borderColor, alpha = r,
                    style = Stroke(width = highlight.strokeWidth * density / tilePx, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
        }
    }
}

// Live fill value of highlight index (slot 2 * index), else the fallback.
private fun pointX(coords: FloatArray?, index: Int, fallback: Float): Float = coords?.getOrNull(index * 2) ?: fallback

// Live line value of highlight index (slot 2 * index + 1), else the fallback.
private fun pointY(coords: FloatArray?, index: Int, fallback: Float): Float = coords?.getOrNull(index * 2 + 1) ?: fallback

// Moves each of red, green and blue from base toward added by alpha; the result is opaque.
private fun blendColors(base: Color, added: Color, alpha: Float): Color = Color(
    base.red + (added.red - base.red) * alpha,
    base.green + (added.green - base.green) * alpha,
    base.blue + (added.blue - base.blue) * alpha,
    1f
)

// Each visible tile at zoom z: its column wrapped round the world, its row, and where it lands, snapped to
// whole pixels so neighbouring tiles meet without gaps.
private inline fun DrawScope.forEachVisibleTile(
    z: Int, tilePx: Float, baseOx: Float, baseOy: Float, draw: (wrappedTx: Int, ty: Int, dstOffset: IntOffset, dstSize: IntSize) -> Unit
) {
    val n = 1 shl z
    val drawPx = tilePx / n
    val txL = floor(-baseOx / drawPx).toInt()
    val txR = floor((size.width - baseOx) / drawPx).toInt()
    val tyT = maxOf(0, floor(-baseOy / drawPx).toInt())
    val tyB = minOf(n - 1, floor((size.height - baseOy) / drawPx).toInt())
    for (ty in tyT..tyB) for (tx in txL..txR) {
        val px = tx * drawPx + baseOx; val py = ty * drawPx + baseOy
        val dstOffset = IntOffset(floor(px).toInt(), floor(py).toInt())
        val dstSize = IntSize(maxOf(floor(px + drawPx).toInt() - dstOffset.x, 1), maxOf(floor(py + drawPx).toInt() - dstOffset.y, 1))
        draw(((tx % n) + n) % n, ty, dstOffset, dstSize)
    }
}

// Labelled tile layer: a missing tile is filled from its part of the tile one zoom coarser (not below 2).
private fun DrawScope.drawTileLayer(
    tiles: (String, Int, Int, Int) -> ImageBitmap?, style: String, tz: Int, tilePx: Float, baseOx: Float, baseOy: Float
) {
    val fz = maxOf(tz - 1, 2)
    val shift = tz - fz
    val fn = 1 shl fz
    forEachVisibleTile(tz, tilePx, baseOx, baseOy) { wrappedTx, ty, dstOffset, dstSize ->
        val tile = tiles(style, tz, wrappedTx, ty)
        if (tile != null) {
            drawImage(tile, IntOffset.Zero, IntSize(tile.width, tile.height), dstOffset, dstSize, filterQuality = FilterQuality.Medium)
        } else if (shift > 0) {
            val parent = tiles(style, fz, (((wrappedTx shr shift) % fn) + fn) % fn, ty shr shift) ?: return@forEachVisibleTile
            val partW = parent.width shr shift; val partH = parent.height shr shift
            val mask = (1 shl shift) - 1
            drawImage(parent, IntOffset((wrappedTx and mask) * partW, (ty and mask) * partH), IntSize(maxOf(partW, 1), maxOf(partH, 1)),
                dstOffset, dstSize, filterQuality = FilterQuality.Low)
        }
    }
}

// Unlabelled tile pass: every visible tile at zoom z through the filter; missing tiles stay empty.
private fun DrawScope.drawTilesAtZoom(
    tiles: (String, Int, Int, Int) -> ImageBitmap?, style: String, z: Int, tilePx: Float, baseOx: Float, baseOy: Float,
    filter: ColorFilter, quality: FilterQuality
) {
    forEachVisibleTile(z, tilePx, baseOx, baseOy) { wrappedTx, ty, dstOffset, dstSize ->
        val tile = tiles(style, z, wrappedTx, ty) ?: return@forEachVisibleTile
        drawImage(tile, IntOffset.Zero, IntSize(tile.width, tile.height), dstOffset, dstSize, colorFilter = filter, filterQuality = quality)
    }
}

// Dark tiles: each channel keeps 0.25 of itself plus 0.75 of the luminance, then is scaled and lifted slightly.
private val boostFilter: ColorFilter by lazy {
    val keep = 0.75f
    val lumR = keep * 0.213f; val lumG = keep * 0.715f; val lumB = keep * 0.072f
    ColorFilter.colorMatrix(ColorMatrix(floatArrayOf(
        ((1f - 0.213f) * 0.25f + 0.213f) * 0.96f, lumG * 0.96f, lumB * 0.96f, 0f, 1.02f,
        lumR * 0.98f, ((1f - 0.715f) * 0.25f + 0.715f) * 0.98f, lumB * 0.98f, 0f, 1.275f,
        lumR * 1.04f, lumG * 1.04f, ((1f - 0.072f) * 0.25f + 0.072f) * 1.04f, 0f, 2.04f,
        0f, 0f, 0f, 1f, 0f)))
}

// Light tiles: a near-identity tint, a -4° hue rotation, then a saturation boost.
private val shiftFilter: ColorFilter by lazy {
    val tint = floatArrayOf(1f - 0.04249f, 0.05383f, 0.01323f, 0f, 0f, 0.02443f, 1f - 0.02198f, 0.01176f, 0f, 0f,
        0.019040002f, 0.03738f, 1f - 0.06083f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)
    val angle = Math.toRadians(-4.0)
    val c = kotlin.math.cos(angle).toFloat(); val s = kotlin.math.sin(angle).toFloat()
    val greenShift = 0.715f - c * 0.715f; val greenSin = s * 0.715f
    val blueShift = 0.072f - c * 0.072f; val redShift = 0.213f - c * 0.213f
    val rotate = floatArrayOf(
        c * 0.787f + 0.213f - s * 0.213f, greenShift - greenSin, blueShift + s * 0.928f, 0f, 0f,
        redShift + 0.143f * s, 0.285f * c + 0.715f + 0.14f * s, blueShift - 0.283f * s, 0f, 0f,
        redShift - 0.787f * s, greenShift + greenSin, c * 0.928f + 0.072f + s * 0.072f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f)
    val saturate = floatArrayOf(1.2361f, -0.21449995f, -0.021599993f, 0f, 0f, -0.063899994f, 1.0855f, -0.021599993f, 0f, 0f,
        -0.063899994f, -0.21449995f, 1.2784f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)
    ColorFilter.colorMatrix(ColorMatrix(multiplyColorMatrix(saturate, multiplyColorMatrix(rotate, tint))))
}

// 4x5 colour matrices with an implied last row 0 0 0 0 1; right is applied first.
private fun multiplyColorMatrix(left: FloatArray, right: FloatArray): FloatArray {
    val result = FloatArray(20)
    for (r in 0 until 4) for (c in 0 until 5) {
        var sum = 0f
        for (i in 0 until 4) sum += left[r * 5 + i] * right[i * 5 + c]
        if (c == 4) sum += left[r * 5 + 4]
        result[r * 5 + c] = sum
    }
    return result
}
