/*
 * Holds the Compose-observable purchase state behind the plan store: it loads gateways and price
 * tables, creates a payment invoice for the selected plan, saves that order to SharedPreferences
 * and polls its status until it completes, is cancelled or times out. A separate card-to-card flow
 * works on selectedInvoice, which a card-to-card (tetra_card) order's reply fills: submitReceipt
 * shrinks and uploads a receipt photo, and startCardPolling then waits for review. Each flow has its own job, pollJob for orders and
 * refreshJob for card invoices, and every starter cancels the previous job, so at most one loop of
 * each kind runs. Network calls run on AppController.scope. loadPaymentOptions fills the tables
 * the UI offers before createInvoice is called, and restoreOrder resumes a saved order.
 */
package app.glass

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elbefen.app.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AnalyticsTracker {
    /**
     * Handle for the card-invoice review loop; cancelCardInvoice, stopPollingAndClear and
     * startCardPolling cancel it before they drop or replace selectedInvoice.
     */
    var refreshJob: Job? = null

    // Price of the plan at the same position in the pricing table.
    fun getPlanPrice(p: Plan): Double {
        // Plan is a plain class, so indexOf matches by identity and only instances taken from
        // PLANS are found; PLANS and PricingRepository.prices must therefore be in the same order.
        val i = PLANS.indexOf(p)
        return PricingRepository.prices.value[i]
    }

    fun abandonOrder() {
        pollJob?.cancel()
        // An order still in "waiting" stays in prefs so restoreOrder can pick it up later; only
        // finished or cancelled orders are wiped.
        if (status != "waiting") clearSavedOrder()
        AppController.refreshStatus()
    }

    fun openInvoiceUrl() {
        val u = invoiceUrl ?: return
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context. If no app can open the link, the exception is swallowed.
            AppController.appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {}
    }

    private fun getPrefs(): SharedPreferences =
        AppController.appContext.getSharedPreferences("MetrixBilling", Context.MODE_PRIVATE)

    // True when the gateway was marked unavailable within the last ten minutes.
    fun isCheckedRecently(gw: String): Boolean {
        // A gateway that was never marked reads as 0 and counts as available. For example, if it
        // was marked at 1,000,000 ms, it still reads true at 1,500,000 (500,000 < 600,000) and
        // false at 1,700,000.
        val t = unavailableGateways[gw] ?: 0L
        return t > 0L && System.currentTimeMillis() - t < 600_000L
    }

    private fun clearSavedOrder() {
        // Clears the whole preference file, which only ever holds the single order written by
        // saveOrder.
        try { getPrefs().edit().clear().apply() } catch (_: Exception) {}
    }

    suspend fun loadPaymentOptionsWithLoading() {
        loading = true
        // finally resets the spinner flag even when loading throws or the coroutine is cancelled.
        try { loadPaymentOptions() } finally { loading = false }
    }

    fun saveOrder() {
        // Nothing is written without an order id. A null URL is stored as "" and turned back into
        // null on restore. Amounts go through Float, so they lose precision, and "at" drives the
        // three-hour expiry in restoreOrder.
        val o = orderId ?: return
        try {
            getPrefs().edit()
                .putString("uid", AccountStore.INSTANCE.uid)
                .putString("order", o)
                .putString("url", invoiceUrl ?: "")
                .putInt("days", days)
                .putFloat("usd", usdAmount.toFloat())
                .putFloat("toman", tomanAmount.toFloat())
                .putLong("at", System.currentTimeMillis())
                .apply()
        } catch (_: Exception) {}
    }

    fun restoreOrder() {
        val u = AccountStore.INSTANCE.uid
        // Without a signed-in uid nothing is restored. If an order is already in memory, prefs are
        // skipped and only the status check and polling restart.
        if (u.isEmpty()) return
        if (orderId == null) {
            try {
                val p = getPrefs()
                val saved = p.getString("order", null)
                // The saved order is dropped if it is blank, belongs to another uid, or is older
                // than 10,800,000 ms. A missing "at" reads as 0, so the order's age is huge and it
                // is dropped.
                if (saved == null || saved.isEmpty() || p.getString("uid", "") != u ||
                    System.currentTimeMillis() - p.getLong("at", 0L) > 3 * 3600_000L
                ) {
                    if (saved != null) clearSavedOrder()
                    return
                }
                orderId = saved
                invoiceUrl = p.getString("url", "")?.takeIf { it.isNotEmpty() }
                days = p.getInt("days", 0)
                usdAmount = p.getFloat("usd", 0f).toDouble()
                tomanAmount = p.getFloat("toman", 0f).toDouble()
                // A restored order always goes back to "waiting", which the polling loop requires
                // in order to run.
                status = "waiting"
                notice = ""
            } catch (_: Exception) { return }
        }
        // Checks once right away, then starts polling only if no loop is active, so restoring
        // twice never creates two loops.
        checkOrderStatus(false)
        if (pollJob?.isActive != true) startStatusPolling()
    }

    /**
     * Immutable snapshot of a card-to-card invoice; every change builds a new instance, and
     * assigning it to selectedInvoice is what updates the UI.
     */
    class Invoice(
        val id: String,
        val amount: Double,
        val number: String,
        val owner: String,
        val bank: String,
        val expiresAt: Long,
        val status: String,
    )

    /**
     * Returns null when there is no JSON or no orderId, and submitReceipt treats that as a
     * failure. Missing card fields become "", amount and expiry become 0, and status defaults to
     * "pending".
     */
    private fun parseInvoice(j: JSONObject?): Invoice? {
        if (j == null) return null
        val id = j.optString("orderId")
        if (id.isEmpty()) return null
        val card = j.optJSONObject("card")
        return Invoice(
            id = id,
            amount = j.optDouble("tomanAmount", 0.0),
            number = card?.optString("number").orEmpty(),
            owner = card?.optString("owner").orEmpty(),
            bank = card?.optString("bank").orEmpty(),
            expiresAt = j.optLong("expiresAt", 0L),
            status = j.optString("status", "pending"),
        )
    }

    fun submitReceipt(uri: Uri?, last4: String) {
        val inv = selectedInvoice ?: return
        // The receiptSubmitting flag blocks a second upload while one is still in flight.
        if (uri == null || receiptSubmitting) return
        receiptSubmitting = true
        receiptError = null
        AppController.scope.launch {
            val dataUrl = withContext(Dispatchers.IO) {
                runCatching {
                    val input = AppController.appContext.contentResolver.openInputStream(uri) ?: return@runCatching null
                    val src = input.use { BitmapFactory.decodeStream(it) } ?: return@runCatching null
                    // Caps the longest side at 1400 px and never upscales: 4000x3000 gets scale
                    // 0.35 and becomes 1400x1050, while 800x600 keeps scale 1.0.
                    val scale = minOf(1.0, 1400.0 / maxOf(src.width, src.height))
                    val bmp = Bitmap.createScaledBitmap(src, Math.round(src.width * scale).toInt(), Math.round(src.height * scale).toInt(), true)
                    // Compresses at qualities 78, 68, 58, 48 and 38 in turn. It stops as soon as
                    // the estimated base64 length (bytes*4/3) is at most 940,000, or after the 38
                    // pass, when quality falls to 28.
                    var quality = 78
                    var bytes: ByteArray
                    do {
                        val out = ByteArrayOutputStream()
                        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)
                        bytes = out.toByteArray()
                        quality -= 10
                    } while ((bytes.size * 4 / 3) > 940_000 && quality > 35)
                    // A hard limit after the last pass: 900,000 bytes estimates to 1,200,000
                    // characters, so that image is rejected.
                    if ((bytes.size * 4 / 3) > 1_180_000) return@runCatching null
                    "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
                }.getOrNull()
            }
            // A null result covers an unreadable URI, an undecodable image, an image that stays
            // too large, and any exception caught by runCatching.
            if (dataUrl == null) {
                receiptSubmitting = false
                receiptError = "That image could not be used. Pick another photo."
                return@launch
            }
            // last4 keeps only digits and then the last four, so "12-34 5678" becomes "5678".
            val r = ApiClient.sendRequest(
                "POST",
                "/account/${AccountStore.INSTANCE.uid}/purchase/card/${inv.id}/receipt",
                JSONObject().put("image", dataUrl)
                    .put("last4", last4.filter { it.isDigit() }.takeLast(4)),
                timeoutMs = 30_000,
            )
            receiptSubmitting = false
            val updated = parseInvoice(r.json)
            if (r.isSuccess && updated != null) {
                // The reply may leave fields out: amount and expiry fall back to the old invoice
                // when they are not positive, and card strings fall back when they are empty.
                // Status always comes from the reply.
                selectedInvoice = Invoice(
                    updated.id,
                    updated.amount.takeIf { it > 0 } ?: inv.amount,
                    updated.number.ifEmpty { inv.number },
                    updated.owner.ifEmpty { inv.owner },
                    updated.bank.ifEmpty { inv.bank },
                    updated.expiresAt.takeIf { it > 0 } ?: inv.expiresAt,
                    updated.status,
                )
                // Review polling starts only when the server reports the receipt as "submitted".
                if (updated.status == "submitted") startCardPolling()
            } else {
                receiptError = if (r.statusCode == 409) "This order has expired. Start a new one."
                    else "Could not send the receipt. Please try again."
            }
        }
    }

    fun cancelCardInvoice() {
        // The invoice is dropped and polling stops before the server call, so the UI does not wait
        // on the network; the cancel response is ignored.
        refreshJob?.cancel()
        val inv = selectedInvoice
        selectedInvoice = null
        AppController.refreshStatus()
        if (inv != null) AppController.scope.launch {
            ApiClient.post("/account/${AccountStore.INSTANCE.uid}/purchase/card/${inv.id}/cancel")
        }
    }

    fun stopPollingAndClear() {
        refreshJob?.cancel()
        selectedInvoice = null
        AppController.refreshStatus()
    }

    private fun startCardPolling() {
        refreshJob?.cancel()
        // Checks every 8 s and ends when the invoice is cleared or the server reports any status
        // other than "submitted". Failed requests and empty statuses keep the loop going.
        refreshJob = AppController.scope.launch {
            while (true) {
                delay(8_000)
                val inv = selectedInvoice ?: return@launch
                val r = ApiClient.get("/account/${AccountStore.INSTANCE.uid}/purchase/card/${inv.id}")
                val s = r.json?.optString("status").orEmpty()
                if (r.isSuccess && s.isNotEmpty() && s != "submitted") {
                    // Only the status is replaced; the other fields are copied from the current
                    // invoice.
                    selectedInvoice = Invoice(inv.id, inv.amount, inv.number, inv.owner, inv.bank, inv.expiresAt, s)
                    if (s == "approved") {
                        AppController.showError("Payment approved: Pro is on")
                        // Only approval triggers a plan refresh; any other final status is just
                        // shown on the invoice.
                        AppController.refreshPlanState()
                    }
                    return@launch
                }
            }
        }
    }

    /**
     * Keys are used to look up server price maps and to match selectedPlanKey, and the order must
     * line up with PricingRepository.prices.
     */
    val PLANS: List<Plan> = listOf(
        Plan("monthly", "Monthly", days = 31, months = 1),
        Plan("quarterly", "3 Months", days = 93, months = 3),
        Plan("yearly", "Yearly", days = 366, months = 12),
    )

    class Plan(val key: String, val name: String, val days: Int, val months: Int)

    /**
     * toLong truncates the fraction and Locale.ENGLISH fixes the comma grouping, so 1234.9 becomes
     * "1,234 ₽".
     */
    fun formatRubles(amount: Double): String =
        String.format(Locale.ENGLISH, "%,d", amount.toLong()) + " ₽"

    fun formatToman(amount: Double): String =
        String.format(Locale.ENGLISH, "%,d", amount.toLong()) + " T"

    fun formatUsd(amount: Double): String =
        "$" + String.format(Locale.ENGLISH, "%.2f", amount)

    /**
     * Takes epoch seconds, not milliseconds, hence the multiplication by 1000.
     */
    fun formatDate(epochSeconds: Long): String =
        SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(Date(epochSeconds * 1000L))

    /**
     * Throws NoSuchElementException if selectedPlanKey matches no plan key.
     */
    fun getSelectedPlan(): Plan = PLANS.first { it.key == selectedPlanKey }

    var selectedPlanKey: String by mutableStateOf("quarterly")
    var currency: String by mutableStateOf("usd")

    var gateways: List<String> by mutableStateOf(emptyList())

    var rialEnabled: Boolean by mutableStateOf(false)

    var botName: String by mutableStateOf("ExampleStoreHelper")

    var rubPrices: Map<String, Double> by mutableStateOf(emptyMap())

    var rubEnabled: Boolean by mutableStateOf(false)

    var rialPrices: Map<String, Double> by mutableStateOf(emptyMap())

    var creatingInvoice: Boolean by mutableStateOf(false)

    var errorMessage: String? by mutableStateOf(null)

    var orderId: String? by mutableStateOf(null)

    var invoiceUrl: String? by mutableStateOf(null)

    /**
     * Set to "waiting", "success" or "cancelled" here; status polling only continues while it is
     * "waiting".
     */
    var status: String by mutableStateOf("waiting")

    var notice: String by mutableStateOf("")

    /**
     * Plain field, not observable state; only the order-polling code reads or replaces it.
     */
    var pollJob: Job? = null

    var days: Int by mutableStateOf(0)

    var usdAmount: Double by mutableStateOf(0.0)

    var tomanAmount: Double by mutableStateOf(0.0)

    /**
     * Maps a gateway key to the epoch millis of its last 400, 502 or 504 failure;
     * isCheckedRecently reads it.
     */
    var unavailableGateways: Map<String, Long> by mutableStateOf(emptyMap())

    var loading: Boolean by mutableStateOf(false)

    var gatewayError: Boolean by mutableStateOf(false)

    var selectedInvoice: Invoice? by mutableStateOf(null)

    var receiptSubmitting: Boolean by mutableStateOf(false)

    var receiptError: String? by mutableStateOf(null)

    suspend fun loadPaymentOptions() {
        PricingRepository.loadPrices()
        // The gateway list is retried once after 1.2 s. If both attempts fail, gatewayError is set
        // and the function returns before the rial and rub sections.
        var g = ApiClient.get("/payments/gateways")
        if (g.json == null) {
            delay(1200)
            g = ApiClient.get("/payments/gateways")
        }
        gatewayError = g.json == null
        val j = g.json ?: return
        j.optJSONArray("gateways")?.let { a ->
            gateways = (0 until a.length()).map { a.optString(it) }
        }
        j.optJSONObject("tomanPrices")?.let { tp ->
            val fromServer = PLANS.associate { it.key to tp.optDouble(it.key, 0.0) }
            // Zero and missing prices are dropped: {"monthly":5,"quarterly":0} keeps only monthly.
            rialPrices = fromServer.filterValues { it > 0 }
        }

        // Rial payment options
        val rial = ApiClient.get("/payments/rial").json
        if (rial != null) {
            rialEnabled = rial.optBoolean("enabled", false)
            rial.optString("bot").takeIf { it.isNotEmpty() }?.let { botName = it }
            rial.optJSONObject("prices")?.let { p ->
                val prices = PLANS.associate { it.key to p.optDouble(it.key, 0.0) }
                    .filterValues { it > 0 }
                // These prices override the tomanPrices above, but only when at least one positive
                // price is present.
                if (prices.isNotEmpty()) rialPrices = prices
            }
        }
        val rub = ApiClient.get("/payments/rub").json
        if (rub != null) {
            rubEnabled = rub.optBoolean("enabled", false)
            rub.optJSONObject("prices")?.let { p ->
                rubPrices = PLANS.associate { it.key to p.optDouble(it.key, 0.0) }.filterValues { it > 0 }
            }
        }
    }

    /**
     * Clears any leftover error and busy flag, sets exitCode to 310 and reloads payment options in
     * the background.
     */
    fun resetAndInitialize() {
        errorMessage = null
        creatingInvoice = false
        AppController.exitCode = 310
        AppController.scope.launch { loadPaymentOptionsWithLoading() }
    }

    fun checkOrderStatus(force: Boolean) {
        val u = AccountStore.INSTANCE.uid
        val id = orderId ?: return
        AppController.scope.launch {
            // A forced check shows progress and feedback for results that are not final; polling
            // passes false, so notice is left alone.
            if (force) notice = "Checking…"
            val r = ApiClient.get("/account/$u/purchase/$id")
            val s = r.json?.optString("status")
            when {
                r.isSuccess && s == "completed" -> {
                    pollJob?.cancel()
                    orderId = null
                    status = "success"
                    clearSavedOrder()
                    AppController.refreshPlanState()
                    if (AppController.exitCode != 312) AppController.exitCode = 312
                }
                r.isSuccess && s == "cancelled" -> {
                    pollJob?.cancel()
                    orderId = null
                    status = "cancelled"
                    notice = ""
                    clearSavedOrder()
                }
                // A 404 drops the local order. Status becomes "cancelled" only when exitCode is
                // 312; otherwise it stays as it was.
                r.statusCode == 404 -> {
                    pollJob?.cancel()
                    orderId = null
                    notice = ""
                    clearSavedOrder()
                    if (AppController.exitCode == 312) status = "cancelled"
                }
                // A statusCode of -1 is the case this code reports as no connection.
                force -> notice =
                    if (r.statusCode == -1) "No connection. Check your internet and try again."
                    else "Not confirmed yet."
            }
        }
    }

    fun cancelOrder() {
        val u = AccountStore.INSTANCE.uid
        val id = orderId
        // With no order there is nothing to cancel, so the app status is just refreshed.
        if (id == null) { AppController.refreshStatus(); return }
        pollJob?.cancel()
        notice = "Cancelling…"
        AppController.scope.launch {
            val r = ApiClient.post("/account/$u/purchase/$id/cancel")
            when {
                // A 409 from cancel is treated as already paid, so polling resumes and a forced
                // check runs.
                r.statusCode == 409 -> {
                    notice = "This invoice was already paid. Confirming…"
                    startStatusPolling()
                    checkOrderStatus(true)
                }
                r.isSuccess -> {
                    orderId = null
                    status = "cancelled"
                    notice = ""
                    clearSavedOrder()
                }
                else -> {
                    notice = "Could not cancel the invoice."
                    // Other failures resume polling so the order is still tracked.
                    startStatusPolling()
                }
            }
        }
    }

    fun startStatusPolling() {
        pollJob?.cancel()
        pollJob = AppController.scope.launch {
            // Gives up 1,800,000 ms after starting, or earlier once the status leaves "waiting" or
            // orderId is cleared.
            val giveUpAt = System.currentTimeMillis() + 30 * 60_000L
            while (status == "waiting" && orderId != null && System.currentTimeMillis() < giveUpAt) {
                delay(5_000)
                // Each check launches its own coroutine and returns at once, so the loop
                // conditions see results from earlier ticks.
                checkOrderStatus(false)
            }
        }
    }

    /** The name of a gateway in the error messages and the payment-method sheet. */
    fun gatewayLabel(gateway: String): String = when (gateway) {
        "plisio" -> "Plisio"
        "tetra" -> "The online gateway"
        "nowpayments" -> "NOWPayments"
        "cryptomus" -> "Cryptomus"
        "tetra_card" -> "Card to card"
        else -> "This provider"
    }

    fun createInvoice(gateway: String) {
        // The creatingInvoice guard stops a double tap from creating two invoices.
        if (creatingInvoice) return
        val u = AccountStore.INSTANCE.uid
        if (u.isEmpty()) return
        creatingInvoice = true
        errorMessage = null
        AppController.scope.launch {
            val r = ApiClient.sendRequest(
                "POST", "/account/$u/purchase/create",
                JSONObject().put("plan", selectedPlanKey).put("gateway", gateway), 30_000,
            )
            creatingInvoice = false
            val j = r.json
            // A card-to-card reply has no pay page: it is the invoice to pay by card, shown by 312.
            val card = if (r.isSuccess && gateway == "tetra_card") parseInvoice(j) else null
            if (card != null) {
                unavailableGateways = unavailableGateways - gateway
                selectedInvoice = card
                receiptError = null
                AppController.exitCode = 312
                return@launch
            }
            // Success needs a non-empty invoiceUrl. The gateway's unavailable mark is removed,
            // days falls back to the plan's days, and the order is saved, opened and polled.
            if (r.isSuccess && j != null && j.optString("invoiceUrl").isNotEmpty()) {
                unavailableGateways = unavailableGateways - gateway
                orderId = j.optString("orderId")
                invoiceUrl = j.optString("invoiceUrl")
                days = j.optInt("days", getSelectedPlan().days)
                usdAmount = j.optDouble("amountUsd", 0.0)
                tomanAmount = j.optDouble("amountToman", 0.0)
                status = "waiting"
                notice = ""
                saveOrder()
                selectedInvoice = null // 312 shows this order, not a card invoice left from before
                AppController.exitCode = 312
                openInvoiceUrl()
                startStatusPolling()
                return@launch
            }
            val label = gatewayLabel(gateway)
            errorMessage = when {
                r.statusCode == 429 -> "Too many attempts. Please try again in a little while."
                r.statusCode == -1 -> "No connection to the server. Check your internet and try again."
                r.statusCode == 502 || r.statusCode == 504 -> {
                    // Only 502/504 and 400 mark the gateway, and isCheckedRecently then reports it
                    // as unavailable for ten minutes.
                    unavailableGateways = unavailableGateways + (gateway to System.currentTimeMillis())
                    "$label is not responding right now. Please pick another method."
                }
                r.statusCode == 400 -> {
                    unavailableGateways = unavailableGateways + (gateway to System.currentTimeMillis())
                    "$label is not available right now. Please pick another method."
                }
                r.statusCode == 401 || r.statusCode == 403 ->
                    "Your session needs a refresh. Please close the app and open it again."
                else -> "Could not create the invoice. Please try again."
            }
        }
    }
}
