/*
 * Runs the background work for two sheets: a two-step email change against the account API, and a
 * ping, download and upload speed test. Both report back only through the MethodLabel holders
 * passed in. The speed test shares one AtomicBoolean with DismissCallback, and checks it after
 * each IO step before ending with status "idle".
 */
package app.glass

import android.content.Context
import com.elbefen.app.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/** Coroutine bodies and callbacks for the email-change and speed-test sheets. */
object MoreSheets {

    /** Runs the email-change request/confirm flow. */
    suspend fun runEmailChangeTask(
        step: MethodLabel<Int>,
        email: MethodLabel<String>,
        error: MethodLabel<String>,
        code: MethodLabel<String>,
        sending: MethodLabel<Boolean>
    ) {
        // When getPingReading(step) gives 0, a code is requested; any other value takes the
        // confirm path, which a successful request leads to through setIntValue(step, 1).
        if (getPingReading(step) == 0) {
            val newEmail = getSpeedText(email).lowercase()
            val r = ApiClient.instance.post(
                "/account/${AccountSession.uid}/change-email/request-otp",
                JSONObject().put("email", newEmail))
            if (r.isSuccess) {
                setIntValue(step, 1)
            } else {
                // optString gives an empty string for a missing key, and takeIf turns that into
                // null, so a null json or a missing "error" both show the fixed message.
                setTextField(error, r.json?.optString("error")?.takeIf { it.isNotEmpty() } ?: "Could not send the code")
            }
            setVisibilityFlag(sending, false)
            return
        }
        val r = ApiClient.instance.post(
            "/account/${AccountSession.uid}/change-email/confirm",
            JSONObject().put("email", getSpeedText(email).lowercase()).put("code", getUnit(code)))
        if (r.isSuccess) {
            AccountSession.updateEmail(getSpeedText(email).lowercase())
            VpnController.clearLastMessage()
            VpnController.showError("Email changed")
        } else {
            setTextField(error, r.json?.optString("error")?.takeIf { it.isNotEmpty() } ?: "Wrong code")
        }
        setVisibilityFlag(sending, false)
    }

    /** The ping -> download -> upload run. Steps run in order, each waiting for the last. */
    suspend fun runSpeedTest(
        stopped: AtomicBoolean,
        pingValue: MethodLabel<Int>,
        downloadSpeed: MethodLabel<Double>,
        uploadSpeed: MethodLabel<Double>,
        progress: MethodLabel<Double>,
        slider: MethodLabel<Double>,
        loss: MethodLabel<Int>,
        error: MethodLabel<String?>,
        status: MethodLabel<String>
    ) {
        // Every readout is reset before a run, and slider and loss start at -1, so a 0 from the
        // test stays distinct from the reset value.
        setSelectedIndex2(pingValue, 0)
        setSpeedValue(downloadSpeed, 0.0)
        updateProgress(uploadSpeed, 0.0)
        setOpacity(progress, 0.0)
        setSliderValue(slider, -1.0)
        setLossValue(loss, -1)
        updateSearchText(error, null)

        setFilter(status, "ping")
        // The ping runs on the IO dispatcher with the stop check passed as a lambda, and stopped
        // is read again once it returns.
        val pr = withContext(Dispatchers.IO) { createScrollState { stopped.get() } }
        if (stopped.get()) { setFilter(status, "idle"); return }
        setSelectedIndex2(pingValue, pr.pingMs())
        setSliderValue(slider, pr.jitter())
        setLossValue(loss, pr.lossPercent())
        // A ping of 0 ms counts as no reply, and the run ends with an error before any transfer.
        if (pr.pingMs() == 0) {
            updateSearchText(error, "Can't reach the test server. Check the connection and try again.")
            setFilter(status, "idle"); return
        }

        setFilter(status, "down")
        val down = withContext(Dispatchers.IO) {
            SpeedTestService.measureDownload({ stopped.get() }, { setOpacity(progress, it) })
        }
        setSpeedValue(downloadSpeed, down)
        setOpacity(progress, getDownloadSpeed(downloadSpeed))
        if (stopped.get()) { setFilter(status, "idle"); return }
        // A zero or negative download ends the run, so upload is only tried after a positive
        // download.
        if (getDownloadSpeed(downloadSpeed) <= 0) {
            updateSearchText(error, "The download test failed. Try again.")
            setFilter(status, "idle"); return
        }

        setFilter(status, "up")
        val up = withContext(Dispatchers.IO) {
            SpeedTestService.measureUpload({ stopped.get() }, { setOpacity(progress, it) })
        }
        updateProgress(uploadSpeed, up)
        setOpacity(progress, getUploadSpeed(uploadSpeed))
        if (stopped.get()) { setFilter(status, "idle"); return }
        // Unlike the earlier steps, a failed upload still falls through to the single idle status
        // at the end.
        if (getUploadSpeed(uploadSpeed) <= 0) {
            updateSearchText(error, "The upload test failed. Try again.")
        }
        setFilter(status, "idle")
    }

    /** Stops the run: flags it as stopped, cancels its job and stops the test service. */
    class DismissCallback(
        private val stopped: AtomicBoolean,
        private val context: Context,
        private val job: MethodLabel<Job?>
    ) : Callback {
        /**
         * The flag is set first, so test code still running sees stopped even before the
         * cancellation reaches it.
         */
        override fun onDismiss() {
            stopped.set(true)
            getSpeedTestJob(job)?.cancel()
            SpeedTestService.stop(context)
        }
    }
}
