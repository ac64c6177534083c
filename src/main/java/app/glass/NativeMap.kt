/*
 * Draws the map layer once the state reports it is loaded. On first entry it loads country shapes
 * from assets into the state. It animates the origin and destination fill and line values and
 * builds a tile style for each. When mapHex is on, it also loads dot tiles level by level as zoom
 * and animation change, writing each new tile back into the state. It then overrides density and
 * the tile provider and passes lambdas to MapView so current values are read when called.
 */
package app.glass

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.math.round

@Composable
fun MapLayer(st: MapState) {
  val isLoaded = st.isLoaded(); if (!isLoaded) return
  val context = LocalContext.current; val density = LocalDensity.current
  val scope = rememberCoroutineScope()
  val tileLoader = TileLoaderProvider.get(context)

  LaunchedEffect(Unit) {
    // Parsing runs only when the state has no countries yet, and any read or parse failure stores
    // an empty list.
    if (st.countries().isEmpty()) {
      val loaded = withContext(Dispatchers.IO) {
        try { CountryParser.parse(context.assets.open("public/maptiles/countries.geojson").bufferedReader().use { it.readText() }) } catch (_: Exception) { emptyList() }
      }
      st.setCountries(loaded)
    }
  }

  val mapHex = ConfigFlags.INSTANCE.mapHex
  val spec = tween<Float>(550)
  // In hex mode fill becomes all or nothing: 0.4 becomes 1 and 0 stays 0, so the animation fades
  // fully in or out.
  fun raw(v: Float) = if (mapHex) (if (v > 0f) 1f else 0f) else v
  val yf by animateFloatAsState(raw(st.origin().fill()), spec, label = "yf")
  val yl by animateFloatAsState(st.origin().line(), spec, label = "yl")
  val df by animateFloatAsState(raw(st.destination().fill()), spec, label = "df")
  val dl by animateFloatAsState(st.destination().line(), spec, label = "dl")

  val originCode = st.origin().code(); val destinationCode = st.destination().code()
  // An unspecified color falls back to a fixed default, so the styles always get a real color.
  val originRaw = st.origin().color(); val originColor = if (originRaw != Color.Unspecified) originRaw else Color(0xFFF43F5E)
  val destinationColor = if (st.destination().color() != Color.Unspecified) st.destination().color() else Color(0xFF22C55E)
  // Keyed on both codes and colors, so the style list is rebuilt only when one of them changes.
  val tileStyles = remember(originCode, originColor, destinationCode, destinationColor) {
    listOf(TileStyle(originCode, originColor, 1f, originColor, 1f), TileStyle(destinationCode, destinationColor, 1f, destinationColor, 1f))
  }

  // Dot tile loading — gated behind mapHex
  val originKey = originCode.uppercase(); val destinationKey = destinationCode.uppercase()
  val tileSets = if (mapHex) {
    val dotTileMap = st.dotTiles()
    // Entries stay null for a key whose tiles have not loaded yet.
    listOf(dotTileMap[originKey], dotTileMap[destinationKey])
  } else emptyList<TileSet>()

  if (mapHex) {
    // Empty codes are dropped and equal codes merged, so one country is not loaded twice; the
    // effect restarts when the keys change.
    val tileKeys = listOf(originKey, destinationKey).filter { it.isNotEmpty() }.distinct()
    LaunchedEffect(tileKeys) {
      // The level is zoom plus two, rounded and clamped to 3..5: zoom 1.6 gives 3.6, which rounds
      // to 4. While animating the level is held at 3.
      snapshotFlow { round(st.camera().zoom() + 2.0).toInt().coerceIn(3, 5) }
        .combine(snapshotFlow { st.isAnimating() }) { level, animating -> if (animating) 3 else level }
        .collect { targetLevel ->
          for (tk in tileKeys) {
            val ts = st.dotTiles()[tk]
            // One slot per detail level; levels from 2 up to the target are loaded on demand
            val dots = Array(6) { ts?.tiles?.getOrNull(it) }
            // Starts at 2, so level 2 is loaded even though the target is never below 3.
            for (ld in 2..targetLevel) {
              if (dots[ld] == null) {
                val cd = withContext(Dispatchers.IO) { loadDots(context, ld, tk)?.let { DotTile.create(ld, it) } }
                // The state is updated after each new level, so partial detail shows early. A
                // failed load leaves the slot null, and it is tried again on the next emission.
                if (cd != null) { dots[ld] = cd; st.setDotTiles(st.dotTiles() + (tk to TileSet(tk, dots.toList()))) }
              }
            }
          }
        }
    }
  }

  // Keeps the pixel density but fixes font scale at 1 for the map content.
  val densityValue = LocalDensity provides Density(density.density, 1f)
  val tileProviderLocal = LocalTileProvider
  CompositionLocalProvider(
    densityValue,
    tileProviderLocal provides { key: String, zoom: Int, x: Int, y: Int -> tileLoader.loadTile(key, zoom, x, y) }
  ) {
    Box(Modifier.fillMaxSize().wrapContentSize(Alignment.Center, unbounded = true), contentAlignment = Alignment.Center) {
      val fp = st.padding()
      val mapModifier = Modifier.offset(fp[0].dp, fp[1].dp).size(fp[2].dp, fp[3].dp)
      MapView({ st.camera() }, st.isInteractive(), st.countries(), tileStyles, mapModifier, { st.isAnimating() }, mapHex, tileSets, { floatArrayOf(yf, yl, df, dl) })
    }
  }
}

private fun loadDots(context: Context, level: Int, tileKey: String): FloatArray? {
  // Returns null on any failure, such as a missing asset, bad JSON or a missing field.
  return try {
    // The top level's files sit directly in the dots folder
    val assetPath = if (level == 5) "public/maptiles/dots/$tileKey.json" else "public/maptiles/dots/L$level/$tileKey.json"
    val json = context.assets.open(assetPath).bufferedReader().use { it.readText() }
    val obj = JSONObject(json)
    val features = obj.getJSONArray("features")
    val coords = mutableListOf<Float>()
    for (i in 0 until features.length()) {
      val geo = features.getJSONObject(i).getJSONObject("geometry")
      val arr = geo.getJSONArray("coordinates")
      for (j in 0 until arr.length()) {
        val c = arr.getJSONArray(j)
        // Only the first two numbers of each point are kept, appended as a flat pair, so [12.5,
        // 41.9] adds 12.5 then 41.9.
        coords.add(c.getDouble(0).toFloat()); coords.add(c.getDouble(1).toFloat())
      }
    }
    coords.toFloatArray()
  } catch (_: Exception) { null }
}
