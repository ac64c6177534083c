/*
 * Usage analytics kept on the device: foreground resumes, and the traffic counted for the session (from the
 * traffic poll, and when the app leaves the foreground after an ad click). Nothing is sent anywhere.
 */
package app.glass

import android.util.Log

object Analytics {
    var resumes = 0
        private set
    var sessionBytes = 0L
        private set

    fun onResume() { resumes++ }

    fun recordSessionElapsed(bytes: Long) { sessionBytes = bytes }

    fun logSession(bytes: Long) {
        recordSessionElapsed(bytes)
        Log.i("Analytics", "session: $bytes bytes, $resumes resumes")
    }
}
