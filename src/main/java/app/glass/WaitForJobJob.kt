/*
 * Suspends until the target job completes, which includes completing by cancellation.
 */
package app.glass

import kotlinx.coroutines.Job

/**
 * Suspend function: Waits for another job to complete.
 */
suspend fun waitForJobJob(target: Job) {
    target.join()
}
