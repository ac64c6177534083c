/*
 * The small pieces the sheet actions call and no first-commit file defines: the MutableState
 * read/write helpers of MoreSheets and the account tasks, the Callback interface, the ad-bonus
 * claim (AdRewards), the message members the dialog actions use on the central state, and the
 * speed-test client (SpeedTestService: ping, download and upload against the API server's
 * /speedtest endpoints).
 */
package app.glass

import android.content.Context
import androidx.compose.runtime.MutableState
import com.elbefen.app.AccountApi
import com.elbefen.app.ApiClient
import kotlinx.coroutines.Job
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet

/** MoreSheets' name for a Compose MutableState. */
typealias MethodLabel<T> = MutableState<T>

/** A sheet callback: the speed test stops on dismiss; the chat sheet lifts the poll suppression. */
interface Callback {
    fun onCallback() {}
    fun onDismiss() {}
}

// MutableState get/set helpers, under the names MoreSheets' bodies call.
internal fun getPingReading(s: MethodLabel<Int>): Int = s.value
internal fun getSpeedText(s: MethodLabel<String>): String = s.value
internal fun getUnit(s: MethodLabel<String>): String = s.value
internal fun getDownloadSpeed(s: MethodLabel<Double>): Double = s.value
internal fun getUploadSpeed(s: MethodLabel<Double>): Double = s.value
internal fun getSpeedTestJob(s: MethodLabel<Job?>): Job? = s.value
internal fun <T> setIntValue(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setTextField(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setVisibilityFlag(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setSelectedIndex2(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setSpeedValue(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> updateProgress(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setOpacity(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setSliderValue(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setLossValue(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> updateSearchText(s: MethodLabel<T>, v: T) { s.value = v }
internal fun <T> setFilter(s: MethodLabel<T>, v: T) { s.value = v }

/** The speed test's ping step, run on the caller's thread. */
internal fun createScrollState(stopped: () -> Boolean): SpeedTestService.PingResult = SpeedTestService.ping(stopped)

// The same helpers as the account tasks call them (MoreSheets.readStep(...)).
internal fun MoreSheets.readStep(s: MutableState<Int>): Int = s.value
internal fun MoreSheets.writeInt(s: MutableState<Int>, v: Int) { s.value = v }
internal fun MoreSheets.setStringState(s: MutableState<String>, v: String) { s.value = v }
internal fun MoreSheets.readCodeText(s: MutableState<String>): String = s.value
internal fun MoreSheets.setEnabledFlag(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun MoreSheets.readCurrentIndex(s: MutableState<Int>): Int = s.value
internal fun <T> MoreSheets.replaceList(s: MutableState<List<T>>, v: List<T>) { s.value = v }

/** ChatSessionMonitor's flag under the setter name SettingsDisableCallback calls. */
fun ChatSessionMonitor.setSuppressed(v: Boolean) { suppressed = v }

// Message members the dialog actions call on the central state: one transient message line.
/** A new message may replace the line when none is showing. */
fun AppSettings.canShowMessage(): Boolean = transientMessage.isEmpty()
fun AppSettings.showMessage(message: String) = showError(message)
fun AppSettings.clearLastMessage() { transientMessage = "" }
/** The sheet the user moved on to (the ad sheet's dispose reads it). */
fun AppSettings.lastAdErrorCode(): Int = exitCode
/** A redeemed code changes the plan: reload the account. */
fun AppSettings.markRedeemed() { refreshAccount() }

/** Ad rewards: a watched ad is claimed on the server, which adds the bonus. */
object AdRewards {
    /** Claims the bonus for [source]; returns the MB granted, 0.0 when refused. */
    suspend fun claim(context: Context, source: String): Double {
        val store = AccountStore.INSTANCE
        val r = ApiClient.post("/account/${store.uid}/ad-reward", JSONObject().put("source", source))
        val body = r.json
        if (!r.isSuccess || body == null) {
            body?.optString("error")?.takeIf { it.isNotEmpty() }?.let { AppSettings.showError(it) }
            return 0.0
        }
        store.setAdBonusClamped(body.optDouble("bonusMb", store.adBonusMb))
        return body.optDouble("grantedMb", 0.0)
    }
}

/** The speed-test client; the test server is the API server's /speedtest. */
object SpeedTestService {
    private const val DOWNLOAD_BYTES = 25_000_000L
    private const val UPLOAD_BYTES = 10_000_000L
    private val open = CopyOnWriteArraySet<HttpURLConnection>()

    class PingResult(private val ms: Int, private val jitterMs: Double, private val loss: Int) {
        fun pingMs(): Int = ms
        fun jitter(): Double = jitterMs
        fun lossPercent(): Int = loss
    }

    private fun connect(path: String): HttpURLConnection {
        val c = URL(AccountApi.getBaseUrl() + "/speedtest/" + path).openConnection() as HttpURLConnection
        c.connectTimeout = 5000; c.readTimeout = 15000
        c.useCaches = false
        open.add(c)
        return c
    }

    /** Ten pings: the average round trip (0 = no reply), the mean change between replies, the share lost. */
    fun ping(stopped: () -> Boolean): PingResult {
        val times = ArrayList<Double>()
        var sent = 0
        while (sent < 10 && !stopped()) {
            sent++
            val t0 = System.nanoTime()
            val c = connect("ping")
            try {
                if (c.responseCode in 200..299) times.add((System.nanoTime() - t0) / 1e6)
            } catch (_: Exception) {
            } finally { c.disconnect(); open.remove(c) }
        }
        if (times.isEmpty()) return PingResult(0, 0.0, if (sent == 0) 0 else 100)
        val jitter = if (times.size < 2) 0.0 else times.zipWithNext { a, b -> Math.abs(b - a) }.average()
        return PingResult(Math.max(1, Math.round(times.average()).toInt()), jitter, (sent - times.size) * 100 / sent)
    }

    /** Downloads the test payload; [onSpeed] gets the running Mbps. Returns Mbps, 0.0 on failure. */
    fun measureDownload(stopped: () -> Boolean, onSpeed: (Double) -> Unit): Double {
        val c = connect("download?bytes=$DOWNLOAD_BYTES")
        return try {
            val t0 = System.nanoTime()
            var total = 0L
            c.inputStream.use { input ->
                val buf = ByteArray(64 * 1024)
                while (!stopped()) {
                    val k = input.read(buf)
                    if (k <= 0) break
                    total += k
                    onSpeed(mbps(total, t0))
                }
            }
            if (total == 0L) 0.0 else mbps(total, t0)
        } catch (_: Exception) { 0.0 } finally { c.disconnect(); open.remove(c) }
    }

    /** Uploads the test payload; [onSpeed] gets the running Mbps. Returns Mbps, 0.0 on failure. */
    fun measureUpload(stopped: () -> Boolean, onSpeed: (Double) -> Unit): Double {
        val c = connect("upload")
        return try {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/octet-stream")
            c.setFixedLengthStreamingMode(UPLOAD_BYTES)
            val t0 = System.nanoTime()
            val buf = ByteArray(64 * 1024).also { java.util.Random().nextBytes(it) }
            var sent = 0L
            c.outputStream.use { out ->
                while (sent < UPLOAD_BYTES) {
                    if (stopped()) return 0.0
                    val k = Math.min(buf.size.toLong(), UPLOAD_BYTES - sent).toInt()
                    out.write(buf, 0, k)
                    sent += k
                    onSpeed(mbps(sent, t0))
                }
            }
            if (c.responseCode in 200..299) mbps(sent, t0) else 0.0
        } catch (_: Exception) { 0.0 } finally { c.disconnect(); open.remove(c) }
    }

    private fun mbps(bytes: Long, t0: Long): Double {
        val ms = Math.max(1.0, (System.nanoTime() - t0) / 1e6)
        return Math.round(bytes * 8.0 / ms / 1000.0 * 100) / 100.0
    }

    /** Drops the connections of a running test. */
    fun stop(context: Context) {
        for (c in open) c.disconnect()
        open.clear()
    }
}
