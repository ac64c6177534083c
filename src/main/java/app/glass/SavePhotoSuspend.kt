/*
 * Both outcomes of downloadAndSave are shown through AppSettings.showError, the success message
 * included.
 */
package app.glass

/** Saves to Downloads under the given name, or "photo.jpg" when it is empty, and shows the result. */
internal suspend fun savePhotoSuspend(id: Long, fileName: String) {
    val name = if (fileName.isEmpty()) "photo.jpg" else fileName
    val ok = downloadAndSave(id, name)
    AppSettings.showError(if (ok) "Saved to Downloads" else "Could not save the file")
}
