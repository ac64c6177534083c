/*
 * Keeps three plan prices and the selected gateway and period in shared holders, and refreshes the
 * prices from the payment gateways endpoint. loadPrices picks a gateway, takes that gateway's fee
 * off each period's base price and stores the result only when all three come out positive.
 * Callers read the values through the getters, while planLabels, planSuffixes, planMonths and
 * planPeriodKeys give the matching text, months and keys for each position.
 */
package app.glass

import com.elbefen.app.ApiClient
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import org.json.JSONObject

/**
 * Plan prices and the selected gateway and period, loaded from the payment gateways endpoint.
 */
object PricingRepository {
    /**
     * Starts at -1, which resolveGatewayIndex reads as no pick made yet.
     */
    @JvmField
    val gatewayIndex = mutableIntStateOf(-1)
    /**
     * Defaults to position 2, the yearly entry in every plan list.
     */
    @JvmField
    val periodIndex = mutableIntStateOf(2)
    /**
     * Fallback prices, in the same monthly, quarterly, yearly order as planPeriodKeys.
     */
    @JvmField
    val prices = mutableStateOf(doubleArrayOf(1.99, 5.97, 23.88))
    
    @JvmField
    val planLabels = listOf("Monthly", "3 Months", "Yearly")
    val planSuffixes = listOf("/ mo", "/ 3 mo", "/ yr")
    @JvmField
    val planMonths = intArrayOf(1, 3, 12)
    @JvmField
    val planPeriodKeys = listOf("monthly", "quarterly", "yearly")
    /** The plans screen's tab: 0 Free, 1 Pro. */
    @JvmField
    val selectedTab = mutableIntStateOf(0)

    fun setPeriodIndex(i: Int) { periodIndex.intValue = i }
    fun setPrices(ds: DoubleArray) { prices.value = ds }
    fun setGatewayIndex(i: Int) { gatewayIndex.intValue = i }
    
    fun getPeriodIndex(): Int { return periodIndex.intValue }
    fun getPrices(): DoubleArray { return prices.value }
    fun getGatewayIndex(): Int { return gatewayIndex.intValue }
    fun getPlanLabels(): List<String> { return planLabels }
    fun getPlanMonths(): IntArray { return planMonths }
    fun getPlanPeriodKeys(): List<String> { return planPeriodKeys }
    fun selectedTabIndex(): Int { return selectedTab.intValue }
    fun selectProPlanTab(i: Int) { selectedTab.intValue = i }

    /** The user's pick, else a default that depends on [AppConfig.isPreview]. */
    fun resolveGatewayIndex(): Int =
        if (getGatewayIndex() >= 0) getGatewayIndex() else if (AppConfig.isPreview()) 1 else 0

    /**
     * Any exception, or a missing json, gateways or prices field, returns early and keeps the
     * current prices.
     */
    suspend fun loadPrices() {
        try {
            val body = ApiClient.get("/payments/gateways")
            val json = body.json ?: return
            val gateways = json.optJSONArray("gateways") ?: return
            val fees = json.optJSONObject("fees") ?: JSONObject()

            // First gateway that has a fee entry, else the first one listed
            var gateway: String? = null
            for (i in 0 until gateways.length()) {
                val g = gateways.optString(i)
                if (fees.has(g)) {
                    gateway = g
                    break
                }
            }
            // Used when no listed gateway has a fee entry; an empty list leaves gateway null and
            // ends the load.
            if (gateway == null && gateways.length() > 0) gateway = gateways.optString(0)
            if (gateway == null) return

            // A gateway with no fee entry is charged 0 percent.
            val feePercent = fees.optDouble(gateway, 0.0)
            val priceData = json.optJSONObject("prices") ?: return
            val keys = planPeriodKeys

            val newPrices = DoubleArray(3)
            // Example: base 23.88 with a 5 percent fee gives 23.88 × 0.95 = 22.686, then
            // round(2268.6) = 2269, so 22.69.
            for (i in 0 until 3) {
                val key = keys[i]
                val periodObj = priceData.optJSONObject(key)
                val basePrice = periodObj?.optDouble(gateway, 0.0) ?: 0.0
                // Takes the gateway percentage off and rounds to cents
                newPrices[i] = Math.round(basePrice * (1 - feePercent / 100) * 100) / 100.0
            }

            // A missing period object or gateway price yields 0, so one gap keeps all the old
            // prices rather than storing a partial set.
            if (newPrices.all { it > 0 }) {
                setPrices(newPrices)
            }
        } catch (e: Exception) {}
    }
}
