/*
 * Keeps the signed-in user's chat sessions in Compose state and tracks which ones have new
 * activity, storing per-user seen timestamps and hidden session ids as JSON strings in shared
 * preferences. pollLoop calls fetchSessions, which loads the list from the server and drops hidden
 * ids before replacing cachedSessions. markSeen records how far a session has been read and bumps
 * pollCounter, which isUnseen and hasUnseenSessions read so that Compose callers recompose.
 * getPrefs reads AppSettings.appContext, so that context must be set before any method here runs.
 */
package app.glass

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elbefen.app.ApiClient
import kotlinx.coroutines.delay
import org.json.JSONObject

object ChatSessionMonitor {

    /**
     * Always replaced with a new list rather than changed in place, so every assignment notifies
     * Compose readers.
     */
    var cachedSessions: List<ChatSession> by mutableStateOf(emptyList())
    /**
     * Only markSeen increments this; it works as a change signal because Compose does not observe
     * shared preferences reads.
     */
    var pollCounter: Int by mutableIntStateOf(0)
    /**
     * While true, pollLoop skips its fetches but keeps its timing.
     */
    var suppressed = false

    fun getPrefs(): SharedPreferences {
        val ctx = AppSettings.appContext
        return ctx.getSharedPreferences("MetrixNativeApp", android.content.Context.MODE_PRIVATE)
    }

    fun getSeenMap(): JSONObject {
        // Maps a session id string to the highest timestamp marked as seen, keyed per
        // FeatureFlags.uid; missing or malformed JSON gives an empty map, so every session with
        // lastOut above 0 then counts as unseen.
        return try { JSONObject(getPrefs().getString("lc_seen2_" + FeatureFlags.uid, "{}") ?: "{}") } catch (_: Exception) { JSONObject() }
    }

    fun getHiddenSessionIds(): Set<Int> {
        return try {
            // Any parse failure, such as a non-integer element, returns an empty set, so no
            // session stays hidden.
            val arr = org.json.JSONArray(getPrefs().getString("lc_hidden_" + FeatureFlags.uid, "[]"))
            val s = mutableSetOf<Int>()
            for (i in 0 until arr.length()) s.add(arr.getInt(i))
            s
        } catch (_: Exception) { emptySet() }
    }

    fun hideSession(id: Int) {
        // A set, so hiding the same id twice stores it only once.
        val hidden = getHiddenSessionIds().toMutableSet()
        hidden.add(id)
        val arr = org.json.JSONArray()
        for (x in hidden) arr.put(x)
        getPrefs().edit().putString("lc_hidden_" + FeatureFlags.uid, arr.toString()).apply()
        // Also filters the in-memory list so the session disappears at once instead of at the next
        // fetch.
        cachedSessions = cachedSessions.filter { it.id != id }
    }

    fun isUnseen(s: ChatSession): Boolean {
        // Read so that callers are refreshed when the seen state changes
        pollCounter
        // optLong gives 0 for an id never marked, so for example lastOut 1500 against a stored
        // 1200 is unseen, and against 1500 it is not.
        return s.lastOut > getSeenMap().optLong(s.id.toString())
    }

    fun hasUnseenSessions(): Boolean {
        // Read so that callers are refreshed when the seen state changes
        pollCounter
        val sm = getSeenMap()
        return cachedSessions.any { it.lastOut > sm.optLong(it.id.toString()) }
    }

    fun markSeen(id: Int, ts: Long) {
        val seen = getSeenMap()
        // Seen timestamps only move forward: markSeen(5, 1000) after 2000 is stored writes nothing
        // and leaves pollCounter as it is.
        if (seen.optLong(id.toString()) < ts) {
            seen.put(id.toString(), ts)
            getPrefs().edit().putString("lc_seen2_" + FeatureFlags.uid, seen.toString()).apply()
            pollCounter = pollCounter + 1
        }
    }

    fun parseSession(o: JSONObject): ChatSession {
        // A missing "last" object gives empty text, kind "text" and timestamp 0.
        val last = o.optJSONObject("last")
        return ChatSession(
            id = o.optInt("id"),
            title = o.optString("title"),
            open = o.optString("status") != "closed",
            created = o.optLong("created"),
            lastOut = o.optLong("lastOut"),
            lastText = last?.optString("text") ?: "",
            lastKind = last?.optString("kind") ?: "text",
            lastTs = last?.optLong("ts") ?: 0L,
        )
    }

    suspend fun fetchSessions() {
        val f = FeatureFlags
        if (!f.isLoggedIn) return
        val r = ApiClient.get("/account/${f.uid}/chat/sessions")
        // A missing JSON body or sessions array returns early and leaves cachedSessions unchanged;
        // array entries that are not objects are skipped.
        val o = r.json ?: return
        val arr = o.optJSONArray("sessions") ?: return
        val hidden = getHiddenSessionIds()
        cachedSessions = (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { parseSession(it) } }.filter { it.id !in hidden }
    }

    suspend fun pollLoop() {
        // The first fetch comes 9 s after start, then one every 90 s; fetch exceptions are
        // swallowed so the loop runs until its coroutine is cancelled.
        delay(9_000)
        while (true) {
            if (!suppressed) {
                try { fetchSessions() } catch (_: Exception) {}
            }
            delay(90_000)
        }
    }
}
