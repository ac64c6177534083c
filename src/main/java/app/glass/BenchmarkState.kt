/*
 * The developer tools' switches and map benchmark. fpsOverlay is the frame-rate switch; the Home map
 * hands its state holder over as homeMapHolder; measureFrames flies that map's camera
 * Iran → USA → Japan → Turkey → Iran, one step per drawn frame, and reports the frame times.
 */
package app.glass

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.PI
import kotlin.math.sin

object BenchmarkState {
    var fpsOverlay by mutableStateOf(false)
    var mapBenchRunning by mutableStateOf(false)
    var mapBenchResult by mutableStateOf("")
    /** The Home map's state while Home shows it, else null. */
    var homeMapHolder: MutableState<MapState>? = null
}

/** Country centres (latitude, longitude) of the flight. */
private val FLIGHT = listOf(32.4 to 53.7, 39.8 to -98.6, 36.2 to 138.3, 39.0 to 35.2, 32.4 to 53.7)
private const val LEG_MS = 1500.0

/** Flies the camera leg by leg on the frame clock, then puts the map back; returns the frame report. */
suspend fun measureFrames(holder: MutableState<MapState>): String = withContext(AndroidUiDispatcher.Main) {
    val start = holder.value
    val zoom = start.camera().zoom()
    val frames = ArrayList<Long>()
    var last = 0L
    try {
        for (leg in 0 until FLIGHT.size - 1) {
            val (lat0, lon0) = FLIGHT[leg]
            val (lat1, lon1) = FLIGHT[leg + 1]
            // The shorter way round: USA → Japan crosses the Pacific.
            val dLon = ((lon1 - lon0 + 540.0) % 360.0) - 180.0
            var legStart = 0L
            do {
                val now = withFrameNanos { it }
                if (legStart == 0L) legStart = now
                if (last != 0L) frames += now - last
                last = now
                val p = ((now - legStart) / 1e6 / LEG_MS).coerceAtMost(1.0)
                val lon = ((lon0 + dLon * p + 540.0) % 360.0) - 180.0
                // Zooms out by up to one step mid-leg, like a flight.
                val camera = MapPosition(zoom - sin(PI * p), lat0 + (lat1 - lat0) * p, lon)
                holder.value = MapState(camera, start.origin(), start.destination(), start.padding(),
                    start.isLoaded(), start.isInteractive(), true, shared = start)
            } while (p < 1.0)
        }
    } finally {
        holder.value = start
    }
    val ms = frames.map { it / 1e6 }
    if (ms.isEmpty()) return@withContext "No frames"
    val avg = ms.average()
    String.format(Locale.US, "%d frames · avg %.1f ms (%.0f fps) · worst %.1f ms · over 33 ms: %d",
        ms.size, avg, 1000.0 / avg, ms.max(), ms.count { it > 33.4 })
}
