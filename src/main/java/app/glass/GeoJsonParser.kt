/*
 * The one GeoJSON reader for country outlines, used by CountryBorders (as GeoJsonParser) and by
 * the map layer (as CountryParser). Each Polygon or MultiPolygon feature becomes a GeoShape named
 * by its ISO_A2 property, with one float array per ring holding x, y pairs already projected to
 * Web Mercator unit coordinates (0..1 across and down the world), the space MapView draws in.
 * Malformed JSON throws; both callers catch that and keep an empty list.
 */
package app.glass

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan

class GeoShape(val name: String, val paths: List<FloatArray>)

typealias CountryBorder = GeoShape
typealias CountryParser = GeoJsonParser

object GeoJsonParser {

    fun parse(json: String): List<GeoShape> {
        val features = JSONObject(json).getJSONArray("features")
        val shapes = ArrayList<GeoShape>()
        for (i in 0 until features.length()) {
            val feature = features.getJSONObject(i)
            val name = feature.optJSONObject("properties")?.optString("ISO_A2").orEmpty()
            val geometry = feature.optJSONObject("geometry") ?: continue
            val coordinates = geometry.getJSONArray("coordinates")
            val rings = ArrayList<FloatArray>()
            // Other geometry types (points, lines) carry no area and are skipped.
            when (geometry.optString("type")) {
                "Polygon" -> addPolygon(coordinates, rings)
                "MultiPolygon" -> for (p in 0 until coordinates.length()) addPolygon(coordinates.getJSONArray(p), rings)
                else -> continue
            }
            if (name.isNotEmpty() && rings.isNotEmpty()) shapes.add(GeoShape(name, rings))
        }
        return shapes
    }

    // Outer ring and holes alike become subpaths; MapView fills them even-odd, so holes stay open.
    private fun addPolygon(polygon: JSONArray, out: MutableList<FloatArray>) {
        for (r in 0 until polygon.length()) {
            val ring = polygon.getJSONArray(r)
            val xy = FloatArray(ring.length() * 2)
            for (k in 0 until ring.length()) {
                val point = ring.getJSONArray(k)
                xy[2 * k] = MercatorProjection.toTileX(point.getDouble(0)).toFloat()
                xy[2 * k + 1] = MercatorProjection.toTileY(point.getDouble(1)).toFloat()
            }
            out.add(xy)
        }
    }
}

/** Web Mercator in unit coordinates: longitude -180..180 maps to 0..1, latitude ±85.05 to 1..0. */
object MercatorProjection {
    private const val MAX_LATITUDE = 85.05112878

    fun toTileX(longitude: Double): Double = (longitude + 180.0) / 360.0

    fun toTileY(latitude: Double): Double {
        val phi = Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
        return (1.0 - ln(tan(phi) + 1.0 / cos(phi)) / PI) / 2.0
    }
}
