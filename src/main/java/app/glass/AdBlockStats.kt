/*
 * The ad-block statistics ActiveSub's "Ads blocked" cell reads. Nothing in the app records blocked
 * ads (the protection tab is not here), so there are no stats and the cell shows the dash.
 */
package app.glass

import org.json.JSONObject

object AdBlockStats {
    /** The recorded stats ("total" with "allTime"); none are recorded. */
    fun getStats(): JSONObject? = null

    /** A blocked-ads count as shown in the cell. */
    fun formatCount(count: Long): String = count.toString()
}
