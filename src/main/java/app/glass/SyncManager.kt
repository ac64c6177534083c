/*
 * What the quick splash waits for (its second and third bars): the app's background sync, which is
 * the notice loop's WorkScheduler.refresh. Ready once the server clock has been read, active once
 * the loop has run. The splash waits 1.4 s at most, so a slow or missing answer only ends the wait.
 */
package app.glass

object SyncManager {
    fun isReady(): Boolean = WorkScheduler.hasServerTime()
    fun isActive(): Boolean = WorkScheduler.isRefreshing()
}
