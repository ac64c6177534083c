/*
 * The map's drawing inputs besides the country shapes: TileStyle is one highlighted country
 * (MapCanvasKt's Highlight), DotTile one detail level of a country's hex-dot cover cut into a
 * 16 x 16 grid of paths (BorderTileLevel), TileSet the levels of one country (BorderTileSet), and
 * TileLoaderProvider the raster tile source read from assets at public/maptiles/<style>/<z>/<x>/<y>.png.
 */
package app.glass

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/** A country drawn in colour: the widths are the fill and border alphas used when MapView gets no live values. */
class TileStyle(
    val name: String,
    val fillColor: Color,
    val fillWidth: Float,
    val borderColor: Color,
    val borderWidth: Float,
    val strokeWidth: Float = 1.5f
)

/** A country's dot levels, indexed by level (0..5); a null entry is a level not loaded yet. */
class TileSet(val key: String, val tiles: List<DotTile?>) {
    fun levelAt(level: Int): DotTile? = tiles.getOrNull(level)
}

/** padding is the dot radius in pixels of the 512-pixel world at zoom 0; cells hold the dots row by row. */
class DotTile(val padding: Float, val cells: Array<Path?>) {
    companion object {
        const val GRID = 16

        fun paddingToUnits(padding: Float): Float = padding / 512f

        // The dot assets space their points 0.75° × 2^(5 - level) apart; the radius is about 40% of that.
        fun create(level: Int, lonLat: FloatArray): DotTile {
            val padding = 13.6f / (1 shl level)
            val r = paddingToUnits(padding)
            val cells = arrayOfNulls<Path>(GRID * GRID)
            var k = 0
            while (k + 1 < lonLat.size) {
                val x = MercatorProjection.toTileX(lonLat[k].toDouble()).toFloat()
                val y = MercatorProjection.toTileY(lonLat[k + 1].toDouble()).toFloat()
                val ix = floor(x * GRID).toInt().coerceIn(0, GRID - 1)
                val iy = floor(y * GRID).toInt().coerceIn(0, GRID - 1)
                val path = cells[GRID * iy + ix] ?: Path().also { cells[GRID * iy + ix] = it }
                // A pointy-top hexagon around the point.
                for (c in 0 until 6) {
                    val a = PI / 6 + c * PI / 3
                    val px = x + r * cos(a).toFloat(); val py = y + r * sin(a).toFloat()
                    if (c == 0) path.moveTo(px, py) else path.lineTo(px, py)
                }
                path.close()
                k += 2
            }
            return DotTile(padding, cells)
        }
    }
}

/** Decodes raster tiles from assets once each; a missing tile is remembered as null. */
class TileLoader(private val context: Context) {
    private val cache = HashMap<String, ImageBitmap?>()

    fun loadTile(key: String, zoom: Int, x: Int, y: Int): ImageBitmap? {
        val path = "public/maptiles/$key/$zoom/$x/$y.png"
        if (cache.containsKey(path)) return cache[path]
        val tile = try {
            context.assets.open(path).use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
        } catch (_: Exception) { null }
        cache[path] = tile
        return tile
    }
}

object TileLoaderProvider {
    private var loader: TileLoader? = null

    fun get(context: Context): TileLoader = loader ?: TileLoader(context.applicationContext).also { loader = it }
}
