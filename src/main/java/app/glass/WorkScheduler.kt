/*
 * The data behind the notice sheets and the rules that open them. loadStatus and loadOffer read the
 * API's /status (a service notice with type, title, message and an end time) and /offer (a Pro
 * discount with its title and end time); refresh reads the server clock from /time, keeps the
 * device's offset from it, drops a notice or offer whose end time has passed on the server's clock,
 * and opens the next notice due. Each notice opens once per run, in sheet order: 340 status,
 * 341 promo, 342 clock (an offset of 5 minutes or more), and only while no other sheet is open.
 * The sheet channel is handed over by the app's state through openSheet.
 */
package app.glass

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elbefen.app.AccountApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs
import kotlin.math.roundToInt

/** A service notice; until is seconds since the epoch, 0 for no end. */
class StatusNotice(val type: String, val title: String, val message: String, val until: Long)

object WorkScheduler {
    /** A clock this far off (either way) opens the clock sheet. */
    private const val CLOCK_LIMIT_MIN = 5

    /** Opens sheet n unless another sheet is open; true when it opened. Set by AppSettings.attach. */
    var openSheet: (Int) -> Boolean = { false }

    private var status by mutableStateOf<StatusNotice?>(null)
    private var offerPercent by mutableIntStateOf(0)
    private var offerTitle by mutableStateOf("")
    private var offerEndsAt by mutableLongStateOf(0L)
    /** Device clock minus server clock, in ms. */
    private var offsetMs by mutableLongStateOf(0L)
    private var serverTimeKnown = false
    private var refreshed = false
    /** Notices already opened in this run. */
    private val shown = HashSet<String>()

    fun currentStatus(): StatusNotice? = status
    fun discountPercent(): Int = offerPercent
    fun promoTitle(): String = offerTitle
    /** Seconds until the offer ends on the server's clock, 0 when none is running. */
    fun offerTimeLeft(): Long = if (offerPercent > 0) maxOf(0L, offerEndsAt - serverNowSec()) else 0L
    fun clockOffsetMinutes(): Int = (offsetMs / 60_000.0).roundToInt()

    /** The server's clock has been read at least once. */
    fun hasServerTime(): Boolean = serverTimeKnown
    /** The refresh loop has run at least once. */
    fun isRefreshing(): Boolean = refreshed

    /** "2 d 5 h", "3 h 12 min" or "7 min" (at least 1 min). */
    fun formatDuration(seconds: Long): String {
        val d = seconds / 86_400
        val h = seconds % 86_400 / 3_600
        val m = seconds % 3_600 / 60
        return when {
            d > 0 -> "$d d $h h"
            h > 0 -> "$h h $m min"
            else -> "${maxOf(1L, m)} min"
        }
    }

    suspend fun loadStatus(ctx: Context) {
        AccountApi.init(ctx)
        val n = get("/status").optJSONObject("notice")
        status = n?.let { StatusNotice(it.optString("type"), it.optString("title"), it.optString("message"), it.optLong("until")) }
        showDue()
    }

    suspend fun loadOffer(ctx: Context) {
        AccountApi.init(ctx)
        val o = get("/offer")
        offerPercent = if (o.optBoolean("active")) o.optInt("discountPercent") else 0
        offerTitle = o.optString("title")
        offerEndsAt = o.optLong("endsAt")
        showDue()
    }

    suspend fun refresh() {
        refreshed = true
        val sent = System.currentTimeMillis()
        val server = get("/time").getLong("time")
        // The server read its clock about halfway through the round trip.
        offsetMs = (sent + System.currentTimeMillis()) / 2 - server
        serverTimeKnown = true
        val now = serverNowSec()
        status?.let { if (it.until in 1..now) status = null }
        if (offerPercent > 0 && offerEndsAt <= now) offerPercent = 0
        showDue()
    }

    private fun serverNowSec(): Long = (System.currentTimeMillis() - offsetMs) / 1000

    /** Opens the first notice not yet shown, if the sheet channel is free. */
    private fun showDue() {
        val s = status
        val (key, sheet) = when {
            s != null && "status|${s.type}|${s.title}|${s.until}" !in shown -> "status|${s.type}|${s.title}|${s.until}" to 340
            offerPercent > 0 && "offer|$offerEndsAt" !in shown -> "offer|$offerEndsAt" to 341
            serverTimeKnown && abs(clockOffsetMinutes()) >= CLOCK_LIMIT_MIN && "clock" !in shown -> "clock" to 342
            else -> return
        }
        if (openSheet(sheet)) shown += key
    }

    private suspend fun get(path: String): JSONObject = withContext(Dispatchers.IO) {
        val c = URL(AccountApi.getBaseUrl() + path).openConnection() as HttpURLConnection
        c.connectTimeout = 8000; c.readTimeout = 8000
        try {
            check(c.responseCode == 200) { "$path: HTTP ${c.responseCode}" }
            JSONObject(c.inputStream.bufferedReader().use { it.readText() })
        } finally {
            c.disconnect()
        }
    }
}
