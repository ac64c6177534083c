/*
 * Country names and flag emoji. init reads the ISO country list with English names once;
 * flagFor(text) gives the flag of the country a label starts with ("Germany — Frankfurt" → 🇩🇪,
 * "" when none), and format(text) turns ":de:"-style country codes in display text into flags.
 */
package app.glass

import android.content.Context
import java.util.Locale

object CountryFlags {
    private val codesByName = HashMap<String, String>()

    fun init(ctx: Context) {
        if (codesByName.isNotEmpty()) return
        for (code in Locale.getISOCountries()) {
            codesByName[Locale("", code).getDisplayCountry(Locale.ENGLISH).lowercase(Locale.ROOT)] = code
        }
    }

    /** The regional-indicator pair for a two-letter code. */
    private fun emoji(code: String): String {
        val up = code.uppercase(Locale.ROOT)
        return String(Character.toChars(0x1F1E6 + (up[0] - 'A'))) + String(Character.toChars(0x1F1E6 + (up[1] - 'A')))
    }

    fun flagFor(text: String): String {
        val lower = text.lowercase(Locale.ROOT)
        val name = codesByName.keys.filter { lower.startsWith(it) }.maxByOrNull { it.length } ?: return ""
        return emoji(codesByName.getValue(name))
    }

    fun format(text: String): String {
        if (text.indexOf(':') < 0) return text
        return Regex(":([a-zA-Z]{2}):").replace(text) { m ->
            val code = m.groupValues[1].uppercase(Locale.ROOT)
            if (codesByName.containsValue(code)) emoji(code) else m.value
        }
    }
}
