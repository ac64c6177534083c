/*
 * Waits 2600 ms and then sets the status line to null.
 */
package app.glass

import kotlinx.coroutines.delay

/**
 * Suspend function: Clears the status line after a delay.
 */
suspend fun clearPendingJob() {
    delay(2600)
    VpnController.statusLine = null
}
