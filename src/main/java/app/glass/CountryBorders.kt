/*
 * Loads country border shapes once from a bundled GeoJSON asset into Compose state, reading and
 * parsing on the IO dispatcher.
 */
package app.glass

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CountryBorders {

    var countries: List<CountryBorder> by mutableStateOf(emptyList())

    suspend fun loadCountries(context: Context) {
        // A non-empty list skips the load; a read or parse failure leaves the list empty, so a
        // later call tries again.
        if (countries.isNotEmpty()) return
        countries = withContext(Dispatchers.IO) {
            try {
                val json = context.assets.open("public/maptiles/countries.geojson")
                    .bufferedReader().use { it.readText() }
                GeoJsonParser.parse(json)
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
