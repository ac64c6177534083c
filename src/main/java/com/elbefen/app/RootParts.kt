/*
 * Parts of the launcher's root (NativeActivity.Root) that stand beside the tab screens: the Home
 * map's state holder, the "Dev tools" control shown while dev mode is on, and the frame-rate line
 * shown while the developer tools' switch (BenchmarkState.fpsOverlay) is on.
 */
package com.elbefen.app

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.glass.AppSettings
import app.glass.GlassRadius
import app.glass.GlassText
import app.glass.MapPosition
import app.glass.MapRegion
import app.glass.MapState
import app.glass.currentGlassStyle
import app.glass.glassClickable
import app.glass.glassSurface
import java.util.Locale

/**
 * The Home map's one state holder: the origin is the country of the looked-up exit IP (home IP),
 * the destination the selected server's country, and the camera is over the destination, else the
 * origin. The map covers the screen with its centre moved up into the part the home card leaves
 * free (a fifth of the height up, 1.4 heights tall so it still reaches the bottom). Each new
 * state shares the country shapes and dot tiles the first one loads.
 */
@Composable
internal fun rememberHomeMap(): MutableState<MapState> {
    val holder = remember { mutableStateOf(MapState()) }
    val home = AppSettings.homeIp
    val server = AppSettings.findSelectedServer()
    val config = LocalConfiguration.current
    val width = config.screenWidthDp.toFloat(); val height = config.screenHeightDp.toFloat()
    LaunchedEffect(home, server?.key, width, height) {
        val old = holder.value
        val camera = when {
            server != null -> MapPosition(1.0, server.lat, server.lon)
            home != null -> MapPosition(1.0, home.lat, home.lon)
            else -> old.camera()
        }
        holder.value = MapState(camera, region(home?.flag), region(server?.flag), floatArrayOf(0f, -height / 5f, width, height * 1.4f), shared = old)
    }
    return holder
}

/** A country filled at 0.4 with a full border; no country, nothing to draw. */
private fun region(code: String?) =
    if (code.isNullOrEmpty()) MapRegion() else MapRegion(code, fill = 0.4f, line = 1f)

/** The "Dev tools" control: opens the developer tools (sheet 330). */
@Composable
internal fun DevToolsControl(modifier: Modifier) {
    Box(
        // Small and in the corner, clear of Home's headline 34 dp down.
        modifier.windowInsetsPadding(WindowInsets.statusBars).padding(top = 4.dp, end = 10.dp)
            .glassSurface(RoundedCornerShape(GlassRadius.card)).glassClickable { AppSettings.navigate(330) }
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        GlassText("Dev tools", 11, FontWeight.Medium, currentGlassStyle().textColor)
    }
}

/** Frames per second and the worst frame time over each half second, from the frame clock's times. */
@Composable
internal fun FrameRateLine(modifier: Modifier) {
    var line by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        val frames = ArrayList<Long>()
        var last = 0L; var since = 0L
        while (true) {
            val now = withFrameNanos { it }
            if (last != 0L) frames += now - last else since = now
            last = now
            if (now - since >= 500_000_000L && frames.isNotEmpty()) {
                line = String.format(Locale.US, "%.0f fps · worst %.1f ms", 1e9 / frames.average(), frames.max() / 1e6)
                frames.clear(); since = now
            }
        }
    }
    if (line.isEmpty()) return
    Box(modifier.windowInsetsPadding(WindowInsets.statusBars).padding(top = 4.dp, start = 10.dp)
        .glassSurface(RoundedCornerShape(GlassRadius.card)).padding(horizontal = 10.dp, vertical = 4.dp)) {
        GlassText(line, 11, FontWeight.Medium, currentGlassStyle().textColor, tabular = true)
    }
}
