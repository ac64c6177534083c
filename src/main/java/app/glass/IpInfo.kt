/*
 * An exit IP as the app shows it: the address, its country name, the two-letter flag code and the
 * coordinates the map pins it at. location() is the text the diagnostics row puts after the IP.
 */
package app.glass

data class IpInfo(
    val ip: String,
    val country: String,
    val flag: String,
    val lat: Double,
    val lon: Double,
) {
    /** The country name, else the upper-case code, else "Unknown location". */
    fun location(): String = country.ifEmpty { flag.uppercase().ifEmpty { "Unknown location" } }
}
