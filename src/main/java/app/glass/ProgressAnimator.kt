/*
 * Drives a blinking progress value. Each runLoop call replaces any earlier loop, waits for it to
 * stop, then toggles between 1 and 0 every 500 ms, or holds 1 when disabled.
 */
package app.glass

import androidx.compose.runtime.mutableFloatStateOf
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProgressAnimator(val enabled: Boolean) {
  private val progress = mutableFloatStateOf(0f)
  private val job = AtomicReference<Job?>(null)

  fun getProgress(): Float {
    return progress.floatValue
  }

  fun setProgress(value: Float) {
    progress.floatValue = value
  }

  suspend fun runLoop() {
    coroutineScope {
      // The old job is removed before launching, so the new loop can cancel and join it before
      // touching progress.
      val existing = job.getAndSet(null)
      job.compareAndSet(null, launch {
        try {
          existing?.cancelAndJoin()
          setProgress(1f)

          if (!enabled) {
            // Stay fully visible until the job is cancelled
            awaitCancellation()
          }

          delay(500)

          while (true) {
            setProgress(0f)
            delay(500)
            setProgress(1f)
            delay(500)
          }
        } catch (t: Throwable) {
          setProgress(0f)
          throw t
        }
      })
    }
  }
}
