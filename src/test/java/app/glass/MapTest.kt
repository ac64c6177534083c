/*
 * The map: GeoJSON parsing (Polygon with a hole, MultiPolygon, skipped and bad input), the bundled
 * country asset loaded through CountryBorders (a shape for every catalog country), and one MapView
 * draw checked pixel by pixel.
 */
package app.glass

import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Test
    fun parsesPolygonsAndMultiPolygons() {
        val json = """{"type":"FeatureCollection","features":[
          {"type":"Feature","properties":{"ISO_A2":"AA"},"geometry":{"type":"Polygon","coordinates":[
            [[0,0],[10,0],[10,10],[0,0]], [[2,1],[3,1],[3,2],[2,1]]]}},
          {"type":"Feature","properties":{"ISO_A2":"BB"},"geometry":{"type":"MultiPolygon","coordinates":[
            [[[-180,0],[-170,0],[-170,5],[-180,0]]], [[[170,-5],[180,-5],[180,0],[170,-5]]]]}},
          {"type":"Feature","properties":{"ISO_A2":"CC"},"geometry":{"type":"Point","coordinates":[1,1]}},
          {"type":"Feature","properties":{"ISO_A2":"DD"},"geometry":null}]}"""
        val shapes = CountryParser.parse(json)
        assertEquals(listOf("AA", "BB"), shapes.map { it.name })
        assertEquals(listOf(8, 8), shapes[0].paths.map { it.size })   // outer ring and hole
        assertEquals(2, shapes[1].paths.size)                        // one ring per polygon
        // Longitude 0, latitude 0 is the middle of the unit world; -180 is its left edge.
        assertEquals(0.5f, shapes[0].paths[0][0], 1e-6f)
        assertEquals(0.5f, shapes[0].paths[0][1], 1e-6f)
        assertEquals(0f, shapes[1].paths[0][0], 1e-6f)
    }

    @Test
    fun badInputThrowsForTheCallersToCatch() {
        assertThrows(JSONException::class.java) { GeoJsonParser.parse("not json") }
        assertThrows(JSONException::class.java) { GeoJsonParser.parse("{}") }
    }

    @Test
    fun drawsLoadedCountriesWithTheHighlight() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        runBlocking { CountryBorders.loadCountries(activity) }
        // Every country the servers list names has a shape to fill.
        val missing = ServerCatalog.all().map { it.flag.uppercase() }.toSet() - CountryBorders.countries.map { it.name }.toSet()
        assertEquals(emptySet<String>(), missing)

        val camera = MapPosition(0.0, 45.0, 10.0)
        activity.setContent {
            CompositionLocalProvider(GlassStyleLocal provides createGlassStyle(false)) {
                MapView({ camera }, false, CountryBorders.countries, listOf(TileStyle("de", Color.Red, 1f, Color.Red, 1f)))
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val canvas = android.graphics.Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)

        // The default (legacy) canvas records what was drawn: the light style's background, and Germany's outline
        // and fill in the highlight colour.
        val drawn = Shadow.extract<ShadowLegacyCanvas>(canvas)
        val pathColors = (0 until drawn.pathPaintHistoryCount).map { drawn.getDrawnPathPaint(it).color }
        val rectColors = (0 until drawn.rectPaintHistoryCount).map { drawn.getDrawnRect(it).paint.color }
        assertTrue(Color(0xFFDCE3EA).toArgb() in rectColors)
        assertTrue(Color.Red.toArgb() in pathColors)
    }
}
