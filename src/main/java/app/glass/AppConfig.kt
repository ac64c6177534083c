/*
 * Build-wide switches read by the app's code. This build has a single release flavour, so it is
 * never a preview build; PricingRepository then defaults to the first listed gateway.
 */
package app.glass

object AppConfig {
    fun isPreview(): Boolean = false
}
