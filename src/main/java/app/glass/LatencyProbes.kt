/*
 * The three coroutines latencyProbeJob races: two round-trip probes against the API host (its clock endpoint
 * and the connectivity check), each storing its time in milliseconds, and a timeout that stores -1 when
 * neither answers in time or both fail.
 */
package app.glass

import com.elbefen.app.AccountApi
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withTimeoutOrNull

private const val PROBE_TIMEOUT_MS = 5_000L

private fun roundTripMs(path: String): Long? = runCatching {
    val started = System.currentTimeMillis()
    val conn = URL(AccountApi.getBaseUrl() + path).openConnection() as HttpURLConnection
    conn.connectTimeout = PROBE_TIMEOUT_MS.toInt()
    conn.readTimeout = PROBE_TIMEOUT_MS.toInt()
    try {
        if (conn.responseCode !in 200..299) null else System.currentTimeMillis() - started
    } finally {
        conn.disconnect()
    }
}.getOrNull()

fun timeSyncCoroutine(sink: CompletableDeferred<Long>) {
    roundTripMs("/time")?.let { sink.complete(it) }
}

fun latencyProbeCoroutine(sink: CompletableDeferred<Long>) {
    roundTripMs("/generate_204")?.let { sink.complete(it) }
}

suspend fun timeoutRaceCoroutine(timeProbe: Job, latencyProbe: Job, sink: CompletableDeferred<Long>) {
    withTimeoutOrNull(PROBE_TIMEOUT_MS) { joinAll(timeProbe, latencyProbe) }
    sink.complete(-1L)
}
