/*
 * Turns ChatSessionMonitor suppression back off each time it is invoked.
 */
package app.glass

/** Clears the suppressed flag of ChatSessionMonitor. */
private class SettingsDisableCallback : Callback {
    override fun onCallback() { ChatSessionMonitor.setSuppressed(false) }
}
