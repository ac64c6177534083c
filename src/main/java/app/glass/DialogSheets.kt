/*
 * Runs the coroutine actions behind several dialog sheets: ad bonus claims and polling, cleanup
 * when the reward sheet closes, a two-step login code flow, access-code redemption and diagnostic
 * sharing. Each action launches on a scope the caller supplies. It reports back only by writing
 * into MutableState holders: usually a status or step string, a loading flag cleared once the
 * response arrives, and an error text. In the login flow, requestOtp moves step to "otp" and
 * confirmOtp later moves it to "result".
 */
package app.glass

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.elbefen.app.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Marks status "done" even when the claim returns zero, but shows the banner only for a positive
 * bonus.
 */
internal fun claimAdBonus(scope: CoroutineScope, context: Context, source: String, gained: MutableState<Double>, status: MutableState<String>) {
    scope.launch {
        val bonus = AdRewards.claim(context, source)
        gained.value = bonus
        status.value = "done"
        if (bonus > 0.0) VpnController.showError("Bonus Data Unlocked")
    }
}

// Polls the ad reward endpoint until the bonus grows; a "cancelled" ad result gets up to three attempts.
internal fun refreshAdReward(scope: CoroutineScope, adResult: String, gained: MutableState<Double>, status: MutableState<String>, errorText: MutableState<String>) {
    scope.launch {
        val before = AccountStore.INSTANCE.adBonusMb
        val attempts = if (adResult.equals("cancelled", ignoreCase = true)) 3 else 1
        var after = before
        for (attempt in 0 until attempts) {
            val res = withContext(Dispatchers.IO) {
                ApiClient.get("/account/${AccountStore.INSTANCE.uid}/ad-reward")
            }
            // A missing body or field falls back to before, so that attempt counts as no growth.
            // For example, with before 100 and a response of 150 the loop breaks and gained
            // becomes 50.
            after = res.json?.optDouble("bonusMb", before) ?: before
            if (after > before) break
            // Waits only between attempts, never after the last, so a cancelled ad adds at most
            // two seconds of delay.
            if (attempt + 1 < attempts) delay(1000)
        }
        if (after > before) {
            AccountStore.INSTANCE.setAdBonusClamped(after)
            gained.value = after - before
            status.value = "done"
            VpnController.showError("Bonus Data Unlocked")
        } else {
            status.value = "error"
            // The raw ad result string becomes the error text shown in the sheet.
            errorText.value = adResult
            if (VpnController.canShowMessage()) VpnController.showMessage(adResult)
        }
    }
}

/**
 * Runs when the sheet leaves composition. It releases the ad first, then shows the reminder only
 * if status is not "done", the last ad error code is outside the listed set, and messaging is
 * currently allowed.
 */
internal fun DisposableEffectScope.onRewardSheetDispose(status: MutableState<String>): DisposableEffectResult = onDispose {
    RewardedAdManager.release()
    val code = VpnController.lastAdErrorCode()
    // These ad error codes suppress the reminder below.
    val adFailed = code == 310 || code == 311 || code == 312 || code == 324
    if (status.value != "done" && !adFailed && VpnController.canShowMessage()) {
        VpnController.showMessage("Watch the full ad to continue")
    }
}

internal fun requestOtp(scope: CoroutineScope, loading: MutableState<Boolean>, step: MutableState<String>, error: MutableState<String>) {
    scope.launch {
        val res = ApiClient.post("/account/login-code/request-otp", JSONObject().put("uid", AccountStore.INSTANCE.uid))
        // Cleared before branching, so both success and failure stop the loading state.
        loading.value = false
        // On failure a 429 status always gets the wait message, even if the body has an error.
        // Otherwise a non-empty server error wins over the generic text.
        if (res.isSuccess()) step.value = "otp"
        else error.value = if (res.statusCode == 429) "Please wait before requesting another code" else res.json?.optString("error")?.ifEmpty { null } ?: "Could not send the code, try again"
    }
}

internal fun confirmOtp(scope: CoroutineScope, codeState: MutableState<String>, loading: MutableState<Boolean>, otpCode: MutableState<String>, expires: MutableState<Int>, step: MutableState<String>, error: MutableState<String>) {
    scope.launch {
        val res = ApiClient.post("/account/login-code/confirm", JSONObject().put("uid", AccountStore.INSTANCE.uid).put("code", codeState.value))
        loading.value = false
        val body = res.json
        // Success also needs a non-empty code in the body. The expiry defaults to 300 seconds when
        // the field is absent.
        if (res.isSuccess() && body != null && body.optString("code").isNotEmpty()) {
            otpCode.value = body.optString("code"); expires.value = body.optInt("expiresInSeconds", 300); step.value = "result"
        } else error.value = body?.optString("error")?.ifEmpty { null } ?: "Wrong code"
    }
}

// Redeems an access code for the current account.
internal fun submitRedeemCode(scope: CoroutineScope, codeState: MutableState<String>, loading: MutableState<Boolean>, result: MutableState<String>, step: MutableState<String>, error: MutableState<String>) {
    scope.launch {
        val res = ApiClient.post("/account/${AccountStore.INSTANCE.uid}/redeem-code", JSONObject().put("code", codeState.value))
        loading.value = false
        if (res.isSuccess()) {
            result.value = "correct"
            VpnController.markRedeemed()
            // The pause keeps result at "correct" for 550 ms before step switches to "done".
            delay(550)
            step.value = "done"
        } else {
            result.value = "wrong"
            val body = res.json
            // Unlike requestOtp, a non-empty server error wins even on 429; the status code only
            // chooses the fallback text.
            error.value = body?.optString("error")?.ifEmpty { null }
                ?: if (res.statusCode == 429) "Too many attempts, try again later" else "That code is not valid"
        }
    }
}

// Share the diagnostic text through the system share sheet.
internal fun shareDiagnostics(text: String, context: Context) {
    try {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Sample App diagnostic report")
            .putExtra(Intent.EXTRA_TEXT, text)
        // NEW_TASK lets this start from a non-Activity context. Any exception from building or
        // starting the chooser is caught and reported through showError.
        context.startActivity(Intent.createChooser(send, "Export diagnostic logs").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (t: Exception) {
        VpnController.showError("Could not open the share sheet")
    }
}
