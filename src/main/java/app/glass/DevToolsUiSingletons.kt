/*
 * Composable pieces of a developer tools screen: rows that print current values from AppSettings,
 * ProfileSync and ConfigFlags, toggles that write straight into BenchmarkState and ConfigFlags,
 * and a map benchmark. The benchmark button starts a coroutine, and the output block shows the
 * result that coroutine stores in BenchmarkState. All state lives in those shared objects, and
 * this object holds none of its own.
 */
package app.glass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DevToolsUiSingletons {

    @Composable
    fun doneButton() {
        BigButton(label = "Done", false) { closeDevTools() }
    }

    private fun closeDevTools() {
        AppSettings.hideSheet()
    }

    @Composable
    fun sourceRow() {
        KeyValue("Source", ProfileSync.profileSource)
    }

    @Composable
    fun connectionInfo() {
        with(AppSettings) {
            // Shows "true · " followed by the uptime label while the VPN is on, and just "false"
            // otherwise.
            KeyValue("Connected",
                isVpnEnabled.toString() +
                    (if (isVpnEnabled) " · ${getUptimeLabel()}" else ""))
            KeyValue("Server", findSelectedServer()?.name ?: "Auto")
            KeyValue("Protocol", selectedProtocol)
            KeyValue("Encryption", getEncryption())
            KeyValue("Kill switch", ConfigFlags.INSTANCE.getTunnelEnabled().toString())
            KeyValue("Allow LAN", ConfigFlags.INSTANCE.getServiceEnabled().toString())
            KeyValue("Online", linkHealthy.toString())
        }
    }

    @Composable
    fun connectionSection() { Card { connectionInfo() } }

    // fps overlay and animations toggles
    @Composable
    fun performanceToggles() {
        // The animations row ignores the new switch value and calls toggleAnimations, so each
        // change flips the flag from its current state.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ToggleRow("Frame rate", "fps and the worst frame on top of the screen",
                BenchmarkState.fpsOverlay) { BenchmarkState.fpsOverlay = it }
            // Same switch as the one in Profile
            ToggleRow("Animations", "the same switch as in Profile",
                ConfigFlags.INSTANCE.getAnimations()) { ConfigFlags.INSTANCE.toggleAnimations() }
        }
    }

    // measures every frame of the Iran → USA → Japan → Turkey → Iran flight on the Home map
    @Composable
    fun mapBenchmarkSection() {
        val running = BenchmarkState.mapBenchRunning
        // The button stays enabled while a run is going, so a repeated tap reaches
        // runMapBenchmark, which returns at once.
        ActionButton(
            if (running) "Running…" else "Run map benchmark",
            Modifier.fillMaxWidth(),
            enabled = true
        ) { runMapBenchmark() }
        // Shows the description until the first run stores a non-empty result.
        OutputBlock(if (BenchmarkState.mapBenchResult.isEmpty())
            "Flies the camera Iran → USA → Japan → Turkey → Iran on the Home map and measures every frame." else BenchmarkState.mapBenchResult)
    }

    private fun runMapBenchmark() {
        // Needs the Home map holder; without it the user sees an error and nothing starts.
        val holder = BenchmarkState.homeMapHolder ?: run {
            AppSettings.showError("Open Home first"); return
        }
        if (BenchmarkState.mapBenchRunning) return
        AppSettings.hideSheet()
        AppSettings.homeTab = "home"
        // Set before the coroutine launches, so a tap that arrives before the run finishes hits
        // the check above and returns.
        BenchmarkState.mapBenchRunning = true
        AppSettings.scope.launch {
            delay(600)
            // Any Exception from measuring becomes a "Failed:" report, so the running flag below
            // is still cleared.
            val report = try { measureFrames(holder) } catch (e: Exception) { "Failed: ${e.message}" }
            BenchmarkState.mapBenchResult = report
            BenchmarkState.mapBenchRunning = false
            delay(300)
            AppSettings.exitCode = 330
            AppSettings.showError("Benchmark done")
        }
    }

    @Composable
    fun sourceSection() { Card { sourceRow() } }
}
