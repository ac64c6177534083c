/*
 * Makes HTTP calls by appending each path to AccountApi.getBaseUrl(), adding the shared headers
 * and running on the IO dispatcher. sendRequest wraps the status and body text in ApiResponse,
 * fetchBytes returns the raw bytes, and upload streams a body while reporting progress. None of
 * them throws on a network error; failures come back as -1 or null. Statuses 426 and 428 also
 * change stored state.
 */
package com.elbefen.app

import app.glass.AccountStore
import app.glass.AppSettings
import app.glass.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object ApiClient {

    /**
     * Keeps the raw body text. getJson parses it on every call and gives null for an empty or
     * non-object body, such as the one built after a failure.
     */
    class ApiResponse(@get:JvmName("statusCodeValue") val statusCode: Int, private val body: String) {
        fun getStatusCode(): Int = statusCode
        fun getJson(): JSONObject? = try { JSONObject(body) } catch (_: Exception) { null }
        fun isSuccess(): Boolean = statusCode in 200..299
        // Callers read the same values as properties and as json(), too.
        @get:JvmName("jsonValue") val json: JSONObject? get() = getJson()
        @get:JvmName("isSuccessValue") val isSuccess: Boolean get() = isSuccess()
        fun json(): JSONObject? = getJson()
    }

    val instance: ApiClient get() = this

    private fun HttpURLConnection.setCommonHeaders() {
        setRequestProperty("X-Auth-Token", "YOUR_AUTH_TOKEN")
        setRequestProperty("X-App-Version", "6.7.0")
        setRequestProperty("X-App-Version-Code", "961")
        // The device secret is only sent when one is stored.
        if (AccountStore.INSTANCE.deviceSecret.isNotEmpty()) {
            setRequestProperty("X-Device-Secret", AccountStore.INSTANCE.deviceSecret)
        }
        AccountApi.applyAuthHeaders(this)
    }

    suspend fun sendRequest(method: String, url: String, body: JSONObject? = null, timeoutMs: Int = 10000): ApiResponse =
        withContext(Dispatchers.IO) {
        // The start time is taken before the URL is parsed, so the logged duration also covers
        // attempts that fail.
        val t0 = System.currentTimeMillis()
        try {
            val url2 = URL(AccountApi.getBaseUrl() + url)
            val conn = url2.openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = timeoutMs
                conn.readTimeout = timeoutMs
                conn.setCommonHeaders()

                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(body.toString().toByteArray()) }
                }

                val code = conn.responseCode
                // Stored settings change before the body is read. The response is still returned
                // to the caller as usual.
                if (code == 426) { AppSettings.autoReconnect = true; AppSettings.killOnBootFlag = true }
                if (code == 428) IntegrityChecker.clearCachedState()
                // A non-2xx body is read from errorStream, which can be null; in that case the
                // body becomes an empty string.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val response = stream?.bufferedReader()?.use { it.readText() } ?: ""

                val dt = System.currentTimeMillis() - t0
                Logger.logRequest(method, url, code, dt)

                return@withContext ApiResponse(code, response)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            val dt = System.currentTimeMillis() - t0
            Logger.logRequest(method, url, -1, dt)
            // Log the path without its query string.
            Logger.log("warn", "$method ${url.substringBefore('?')}: ${e.javaClass.simpleName}")
            // Any exception, such as a malformed URL or a timeout, gives status -1 with an empty
            // body. isSuccess is then false and getJson returns null.
            return@withContext ApiResponse(-1, "")
        }
    }

    suspend fun get(url: String) = sendRequest("GET", url)
    suspend fun post(url: String, body: JSONObject = JSONObject()) = sendRequest("POST", url, body)
    // Account actions without a body (delete, code requests) are POSTs.
    suspend fun request(url: String) = sendRequest("POST", url)

    suspend fun fetchBytes(url: String, timeout: Int = 30000): ByteArray? =
        withContext(Dispatchers.IO) {
            try {
                val conn = (URL(AccountApi.getBaseUrl() + url).openConnection() as HttpURLConnection)
                try {
                    conn.connectTimeout = timeout; conn.readTimeout = timeout
                    conn.setCommonHeaders()
                    // A non-2xx response returns null without reading the error body, so callers
                    // cannot tell an HTTP error from a network failure.
                    if (conn.responseCode !in 200..299) null
                    else conn.inputStream.use { it.readBytes() }
                } finally { conn.disconnect() }
            } catch (_: Exception) { null }
        }

    /**
     * Streams a POST body from [bodyStream] with a fixed content length of
     * [bodyLength], without buffering it in memory.
     *
     * `progress(percentage: Int)` receives the share written so far (0..100)
     * whenever it changes; it stays 0 when [bodyLength] is not positive.
     * Returns the response code, or -1 on failure.
     */
    suspend fun upload(
        url: String,
        headers: Map<String, String>,
        bodyStream: InputStream,
        bodyLength: Long,
        progress: (Int) -> Unit
    ): Int = withContext(Dispatchers.IO) {
        try {
            val conn = (URL(AccountApi.getBaseUrl() + url).openConnection() as HttpURLConnection)
            try {
                conn.requestMethod = "POST"
                conn.connectTimeout = 15_000
                conn.readTimeout = 180_000
                conn.setCommonHeaders()
                for ((k, v) in headers) conn.setRequestProperty(k, v)
                conn.doOutput = true
                // The body streams out with a declared length. If the stream gives more or fewer
                // bytes than bodyLength, writing or closing throws, and the result becomes -1.
                conn.setFixedLengthStreamingMode(bodyLength)
                conn.outputStream.use { out ->
                    val buf = ByteArray(32 * 1024)
                    var sent = 0L
                    var lastPct = -1
                    while (true) {
                        val r = bodyStream.read(buf)
                        if (r <= 0) break
                        out.write(buf, 0, r)
                        sent += r
                        // Multiplying before dividing keeps whole percentages. For example,
                        // bodyLength 100000 after 32768 bytes gives 3276800 / 100000 = 32.
                        val pct = if (bodyLength > 0) ((sent * 100) / bodyLength).toInt() else 0
                        // lastPct starts at -1, so the first chunk always reports and repeated
                        // values are skipped. An empty stream never calls progress.
                        if (pct != lastPct) { lastPct = pct; progress(pct) }
                    }
                }
                val code = conn.responseCode
                val drainee = if (code in 200..299) conn.inputStream else conn.errorStream
                // The response stream is closed without being read, and only the status code is
                // returned.
                drainee?.close()
                code
            } finally { conn.disconnect() }
        } catch (_: Exception) { -1 }
    }
}
