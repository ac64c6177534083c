/*
 * Runs a multi-step email sign-in flow held in Compose state, where `method` moves from METHODS to
 * EMAIL, then CODE, then an optional NAME step, and goBack walks it back. submitEmail checks the
 * address and passes it lowercased to sendCode, which posts the OTP request and, on success,
 * records sentEmail and starts a 180-second resend countdown. Digits entered through updateCode
 * lead to submitCode, which verifies them against sentEmail, keeps the returned user JSON, and
 * then either asks for a name or calls saveAccount. Sending and verifying share requestJob, so
 * starting either one cancels the other.
 */
package app.glass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elbefen.app.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

class EmailLoginViewModel(
    private val scope: CoroutineScope,
    private val vibrate: () -> Unit,
    private val onSocial: (String) -> Unit
) {
    companion object {
        val ADJECTIVES = listOf("Secure","Private","Encrypted","Protected","Anonymous","Unblocked","Fast","Safe")
    }

    var method by mutableStateOf(AuthMethod.METHODS)
        private set
    var email by mutableStateOf("")
    var error by mutableStateOf<String?>(null)
        private set
    var isSending by mutableStateOf(false)
        private set
    /**
     * Plain field, not observable state, set only after a successful request; verify and
     * saveAccount use it rather than the editable email.
     */
    var sentEmail = ""
        private set
    var code by mutableStateOf("")
        private set
    var status by mutableStateOf(SubmitStatus.NORMAL)
        private set
    var isProcessing by mutableStateOf(false)
        private set
    var name by mutableStateOf("")
    var loadingProvider by mutableStateOf<String?>(null)
        private set
    var countdownValue by mutableIntStateOf(0)
        private set
    // The names LoginScreen reads: the current step, the edit callbacks and the empty-name flash.
    val step: AuthMethod get() = method
    val nameInvalid: Boolean get() = isProcessing
    fun onEmailChange(value: String) { email = value }
    fun onNameChange(value: String) { name = value }
    fun onCodeChange(value: String) = updateCode(value)
    var toast by mutableStateOf<String?>(null)
        private set
    /**
     * Set only by a verified, non-banned response; saveAccount returns without effect while it is
     * null.
     */
    private var userJson: JSONObject? = null
    private var requestJob: Job? = null
    private var countdownJob: Job? = null
    private var messageJob: Job? = null

    fun selectEmailMethod() { method = AuthMethod.EMAIL }
    /**
     * showErrorAsToast marks a resend from the code screen: failures go to a toast instead of the
     * inline error, and a running countdown is left untouched.
     */
    fun sendCode(email: String, showErrorAsToast: Boolean) {
        isSending = true
        requestJob?.cancel()
        requestJob = scope.launch {
            // A null problem means success; otherwise it holds the message to show, with 429 and
            // the "real email provider" 400 replaced by fixed hints and an empty server error by a
            // generic one.
            val problem = try {
                val response = ApiClient.post("/account/email-otp/request", JSONObject().put("email", email))
                val text = response.json?.optString("error").orEmpty()
                when {
                    response.statusCode in 200..299 -> null
                    response.statusCode == 429 -> "Please wait a bit before requesting another code"
                    response.statusCode == 400 && text.contains("real email provider") ->
                        "Please use a real email provider (Gmail, Outlook, Yahoo, iCloud, etc.)"
                    text.isEmpty() -> "Could not send code, try again"
                    else -> text
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                "Network error, check your connection"
            }
            isSending = false
            if (problem == null) {
                sentEmail = email
                method = AuthMethod.CODE
                code = ""
                status = SubmitStatus.NORMAL
                if (!showErrorAsToast || countdownValue == 0) startCountdown()
            } else if (showErrorAsToast) {
                showToast(problem)
            } else {
                error = problem
            }
        }
    }

    /**
     * Cancelling the previous clear timer keeps the newest message visible for the full 2.6
     * seconds.
     */
    fun showToast(text: String) {
        toast = text
        messageJob?.cancel()
        messageJob = scope.launch {
            delay(2600)
            toast = null
        }
    }

    fun skipName() {
        saveAccount(null)
    }

    fun clearLoadingProvider() {
        loadingProvider = null
    }

    /**
     * Counts from 180 down to 0, once per second; resendCode does nothing until it reaches 0.
     */
    fun startCountdown() {
        countdownJob?.cancel()
        countdownValue = 180
        countdownJob = scope.launch {
            while (isActive && countdownValue > 0) {
                delay(1000)
                countdownValue--
            }
        }
    }

    fun resendCode() {
        if (countdownValue == 0 && sentEmail.isNotEmpty()) sendCode(sentEmail, true)
    }

    /**
     * loadingProvider holds the provider name while a social login is in progress, and further taps
     * are ignored while it is set. The timer clears it only if it still names the same provider,
     * after 8 s for google and 3 s otherwise.
     */
    fun loginWithProvider(provider: String) {
        if (loadingProvider != null) return
        loadingProvider = provider
        onSocial(provider)
        scope.launch {
            delay(if (provider == "google") 8000 else 3000)
            if (loadingProvider == provider) loadingProvider = null
        }
    }

    fun submitEmail() {
        val lowercaseEmail = email.trim().lowercase()
        if (!Regex("""^[^@ ]+@[^@ ]+\.[^@ ]+$""").matches(lowercaseEmail)) {
            error = "Enter a valid email address"
            return
        }
        error = null
        sendCode(lowercaseEmail, false)
    }

    fun updateCode(value: String) {
        // Non-digits are dropped and the result is capped at six, so a pasted "12-34 56" becomes
        // "123456".
        val clean = value.filter(Char::isDigit).take(6)
        code = clean
        status = SubmitStatus.NORMAL
        if (clean.length == 6) {
            // After the 150 ms pause the length is checked again, so an edit that shortens the
            // code cancels the automatic submit.
            scope.launch {
                delay(150)
                if (code.length == 6) submitCode()
            }
        }
    }

    fun submitCode() {
        // The BUSY check stops the automatic submit and a manual submit from both sending a verify
        // request.
        if (code.length != 6 || status == SubmitStatus.BUSY) return
        status = SubmitStatus.BUSY
        requestJob?.cancel()
        requestJob = scope.launch {
            try {
                val result = ApiClient.post("/account/email-otp/verify", JSONObject().put("email", sentEmail).put("code", code))
                val json = result.json
                // Any non-2xx status or missing body counts as a wrong code: it vibrates, shows
                // WRONG for 1.2 s, then clears the digits.
                if (result.statusCode !in 200..299 || json == null) {
                    status = SubmitStatus.WRONG
                    vibrate()
                    delay(1200)
                    code = ""
                    status = SubmitStatus.NORMAL
                    return@launch
                }
                status = SubmitStatus.CORRECT
                countdownJob?.cancel()
                if (json.optBoolean("banned")) {
                    val reason = json.optString("banReason")
                    showToast("This account is banned" + if (reason.isEmpty()) "" else ": " + reason)
                    status = SubmitStatus.NORMAL
                    return@launch
                }
                userJson = json
                // The pause leaves the CORRECT state on screen before the flow moves on.
                delay(700)
                if (json.optString("name").isEmpty()) {
                    method = AuthMethod.NAME
                    status = SubmitStatus.NORMAL
                } else {
                    saveAccount(null)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                status = SubmitStatus.NORMAL
                showToast("Network error, check your connection")
            }
        }
    }

    /**
     * Returns false only on METHODS, so the caller handles back itself there; leaving CODE also
     * cancels any request in flight.
     */
    fun goBack(): Boolean {
        when (method) {
            AuthMethod.CODE -> {
                requestJob?.cancel()
                method = AuthMethod.EMAIL
                code = ""
                status = SubmitStatus.NORMAL
            }
            AuthMethod.NAME -> method = AuthMethod.CODE
            AuthMethod.EMAIL -> method = AuthMethod.METHODS
            AuthMethod.METHODS -> return false
        }
        return true
    }

    fun submitName() {
        val final = name.trim()
        // An empty name saves nothing and only sets isProcessing for 1.2 s.
        if (final.isEmpty()) {
            isProcessing = true
            scope.launch {
                delay(1200)
                isProcessing = false
            }
            return
        }
        saveAccount(final)
    }

    private fun saveAccount(chosenName: String?) {
        val json = userJson ?: return
        val finalName = json.optString("name").ifEmpty { chosenName ?: "" }
        AccountStore.INSTANCE.login(json.optString("uid"), json.optString("deviceSecret"), finalName.ifEmpty { sentEmail.substringBefore('@') }, sentEmail, "email")
    }

}
