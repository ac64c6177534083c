/*
 * AppPrefs is the user-settings store, ConfigFlags, under the name the sheets use for it:
 * getAnimations(), get/updateAutoConnectMode, get/setAutoConnectServer… all read ConfigFlags.INSTANCE.
 */
package app.glass

val AppPrefs: ConfigFlags get() = ConfigFlags.INSTANCE
