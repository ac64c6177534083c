/*
 * Races two IO probes and a timeout coroutine that share one deferred, and returns the first value
 * stored in it.
 */
package app.glass

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Suspend function: Runs two probes concurrently and returns the value they report.
 */
suspend fun CoroutineScope.latencyProbeJob(): Long {
    val sink = CompletableDeferred<Long>()
    val timeProbe = launch(Dispatchers.IO) { timeSyncCoroutine(sink) }
    val latencyProbe = launch(Dispatchers.IO) { latencyProbeCoroutine(sink) }
    launch {
        timeoutRaceCoroutine(timeProbe, latencyProbe, sink)
    }
    val result = sink.await()
    // Once a value arrives, both probes are cancelled so that whichever one is still running
    // stops.
    timeProbe.cancel()
    latencyProbe.cancel()
    return result
}
