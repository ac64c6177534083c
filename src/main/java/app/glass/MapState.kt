/*
 * What the map layer (MapLayer in NativeMap.kt) reads: whether to draw, the camera, the origin and
 * destination countries with their fill and line strengths, the map's offset and size in dp, and
 * the country shapes and dot tiles it loads once and keeps here. The loaded parts are Compose state,
 * so the layer redraws when they arrive.
 */
package app.glass

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/** The camera: zoom (0 shows the world 512 dp wide, each step doubles it) and the centre point. */
class MapPosition(private val zoom: Double, private val latitude: Double, private val longitude: Double) {
    fun zoom() = zoom
    fun latitude() = latitude
    fun longitude() = longitude
}

/** A highlighted country: its code, colour (Unspecified picks the layer's default) and fill and line strengths 0..1. */
class MapRegion(
    private val code: String = "",
    private val color: Color = Color.Unspecified,
    private val fill: Float = 0f,
    private val line: Float = 0f
) {
    fun code() = code
    fun color() = color
    fun fill() = fill
    fun line() = line
}

class MapState(
    private val camera: MapPosition = MapPosition(1.0, 30.0, 0.0),
    private val origin: MapRegion = MapRegion(),
    private val destination: MapRegion = MapRegion(),
    private val padding: FloatArray = floatArrayOf(0f, 0f, 360f, 360f),
    private val loaded: Boolean = true,
    private val interactive: Boolean = false,
    private val animating: Boolean = false,
    /** A state whose loaded parts this one shares, so shapes loaded into either reach both. */
    shared: MapState? = null
) {
    private val countries: MutableState<List<GeoShape>> = shared?.countries ?: mutableStateOf(emptyList())
    private val dotTiles: MutableState<Map<String, TileSet>> = shared?.dotTiles ?: mutableStateOf(emptyMap())

    fun isLoaded() = loaded
    fun camera() = camera
    fun origin() = origin
    fun destination() = destination
    /** x and y offset, width and height of the map, in dp. */
    fun padding() = padding
    fun isInteractive() = interactive
    fun isAnimating() = animating

    fun countries() = countries.value
    fun setCountries(list: List<GeoShape>) { countries.value = list }
    fun dotTiles() = dotTiles.value
    fun setDotTiles(map: Map<String, TileSet>) { dotTiles.value = map }
}
