/*
 * Downloads a URL and parses the body as a JSON object, with six-second connect and read timeouts
 * and caching turned off. A non-2xx status, or a failure while reading or parsing, gives null.
 */
package app.glass

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object RelayIpFetcher {
    @Throws(IOException::class)
    fun fetchJson(url: String): JSONObject? {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 6000
            readTimeout = 6000
            useCaches = false
        }
        return try {
            if (conn.responseCode !in 200..299) return null
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            JSONObject(body)
        } catch (_: Exception) {
            null
        } finally {
            // Also runs on the early return for a bad status.
            conn.disconnect()
        }
    }

}
