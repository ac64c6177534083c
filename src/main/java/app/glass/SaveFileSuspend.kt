/*
 * Unlike the photo save, this passes fileName to downloadAndSave unchanged, even when it is empty.
 */
package app.glass

/** Saves to Downloads under the given name and shows the result. */
internal suspend fun saveFileSuspend(id: Long, fileName: String) {
    val ok = downloadAndSave(id, fileName)
    AppSettings.showError(if (ok) "Saved to Downloads" else "Could not save the file")
}
