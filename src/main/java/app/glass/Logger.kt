/*
 * The app log: writes tagged lines to logcat. log takes a level word ("info", "warn", "error",
 * "TIME" or any other, which logs at info), logRequest one line per HTTP call with its method,
 * path, status (-1 for no connection) and duration.
 */
package app.glass

import android.util.Log

object Logger {
    private const val TAG = "MetrixApp"

    fun log(level: String, msg: String) {
        val priority = when (level.lowercase()) {
            "error" -> Log.ERROR
            "warn" -> Log.WARN
            "debug" -> Log.DEBUG
            else -> Log.INFO
        }
        Log.println(priority, TAG, "[$level] $msg")
    }

    fun logRequest(method: String, url: String, code: Int, ms: Long) {
        log(if (code in 200..399) "info" else "warn", "$method ${url.substringBefore('?')} -> $code in $ms ms")
    }
}
