/*
 * Signs a user in through Google's Credential Manager sheet, browser login pages for X and
 * Telegram, or a polled Telegram bot flow, and records each session through FeatureFlags.login.
 * For Google, signInWithGoogle returns the token, email and name, and registerUser posts an
 * identity to the backend and stores the uid and device secret it returns. The browser flows
 * finish through handleAuthCallback, which stores a session straight from deep-link query
 * parameters. startTelegramLogin runs in the caller's scope: it calls an init endpoint, opens the
 * bot link, then polls, and reports the outcome through onDone. A non-empty FeatureFlags.uid set
 * by any of these paths ends that polling early.
 */
package com.elbefen.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import app.glass.FeatureFlags
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Sign-in helpers for the Login screen.
 *  Google uses the Credential Manager sheet; X and Telegram round-trip
 *  through the backend's browser auth pages. */
object SignInHelper {

    /**
     * The email field is filled from the credential's id, and the name falls back to "Google User"
     * when no display name exists.
     */
    class GoogleUser(val idToken: String, val email: String, val name: String)

    /**
     * On any failure, success and banned are both false and error holds a user-facing message;
     * banReason is set only when banned is true.
     */
    class RegisterResult(
        val success: Boolean,
        val banned: Boolean,
        val banReason: String?,
        val error: String?,
    )

    /** Show the Google account sheet; resolves with the picked account or null
     *  if the user cancelled. Throws on configuration / network errors. */
    suspend fun signInWithGoogle(activity: Activity): GoogleUser? {
        val credentialManager = CredentialManager.create(activity)
        /* Clear any stored credential state first; a failure here is
         * ignored, the real request follows. */
        try {
            credentialManager.clearCredentialState(ClearCredentialStateRequest())
        } catch (e: Exception) {
        }

        /**
         * Turning off the authorized-accounts filter offers every Google account on the device,
         * and turning off auto-select makes the sheet always ask.
         */
        val option = GetGoogleIdOption.Builder()
            .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .setFilterByAuthorizedAccounts(false)
            .setAutoSelectEnabled(false)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        /**
         * Only cancellation becomes null; every other exception from getCredential reaches the
         * caller.
         */
        val result = try {
            credentialManager.getCredential(activity, request)
        } catch (e: GetCredentialCancellationException) {
            return null
        }
        val credential = result.credential
        /**
         * Only a custom credential of the Google ID token type is accepted; anything else falls
         * through to the throw below.
         */
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            val googleCred = GoogleIdTokenCredential.createFrom(credential.data)
            return GoogleUser(
                googleCred.idToken,
                googleCred.id,
                googleCred.displayName ?: "Google User",
            )
        }
        throw IllegalStateException("unexpected credential")
    }

    /** Open x/telegram login pages in the browser. The page bounces back
     *  via elbefen://… deep links. */
    fun openLoginPage(activity: Activity, provider: String) {
        // Any provider other than "x" opens the Telegram page, so an unknown value does not fail
        // here.
        val url = if (provider == "x") "https://login.vpn-auth.example/x/login" else "https://auth.vpn-auth.example/telegram/login"
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Handle the elbefen://x-auth / telegram-auth deep-link callback.
     *  Returns null on success (session established), an error message on
     *  failure, or the sentinel "ignore" otherwise. */
    fun handleAuthCallback(uri: Uri): String? {
        // The when returns early for a foreign scheme or unknown host, so below this point
        // provider is only "x" or "telegram".
        val provider = when {
            uri.scheme != "elbefen" -> return "ignore"
            uri.host == "x-auth" -> "x"
            uri.host == "telegram-auth" -> "telegram"
            else -> return "ignore"
        }
        val err = uri.getQueryParameter("error")
        if (!err.isNullOrEmpty()) return "Sign-in failed — try again"
        val uid = uri.getQueryParameter("uid")
        // A link without a uid is treated as unrelated rather than as a failure.
        if (uid.isNullOrEmpty()) return "ignore"
        val secret = uri.getQueryParameter("secret") ?: ""
        val name = uri.getQueryParameter("name") ?: if (provider == "x") "X User" else "Telegram User"
        val handle = uri.getQueryParameter("handle") ?: ""
        // The session is stored before null is returned, so a null result means the user is signed
        // in.
        FeatureFlags.login(uid, secret, name, handle, provider)
        return null
    }

    /** Register the signed-in identity on the backend and store the session. */
    suspend fun registerUser(
        email: String,
        provider: String,
        name: String,
        idToken: String?,
    ): RegisterResult {
        val body = JSONObject()
            .put("email", email)
            .put("provider", provider)
            .put("name", name)
        // The token is added only when non-empty, so null and "" produce the same body.
        if (!idToken.isNullOrEmpty()) body.put("idToken", idToken)

        val resp = ApiClient.post("/account/register", body)
        // A 403 is checked before isSuccess so it gets the retry message instead of the connection
        // message.
        if (resp.statusCode == 403) {
            return RegisterResult(false, false, null, "Sign-in failed — try again")
        }
        val json = resp.json
        if (!resp.isSuccess || json == null) {
            return RegisterResult(false, false, null, "Could not sign in, check your connection")
        }
        if (json.optBoolean("banned")) {
            // A banned response still stores a session when it carries a uid, using the caller's
            // name and email; the result reports banned with its reason and no error.
            if (json.optString("uid").isNotEmpty()) {
                FeatureFlags.login(
                    json.optString("uid"), json.optString("deviceSecret"),
                    name, email, provider,
                )
            }
            return RegisterResult(false, true, json.optString("banReason"), null)
        }
        // The server's name wins unless it is empty; optString yields "" for a missing key, so uid
        // and secret may also be empty.
        val serverName = json.optString("name")
        FeatureFlags.login(
            json.optString("uid"), json.optString("deviceSecret"),
            serverName.ifEmpty { name }, email, provider,
        )
        return RegisterResult(true, false, null, null)
    }

    /** Telegram bot flow (backend path): one tap opens the Telegram bot via
     *  its deep link, then polls until verified. Falls back to the web page
     *  when the endpoints are unavailable or the app isn't installed. */
    fun startTelegramLogin(
        activity: Activity,
        scope: CoroutineScope,
        onDone: (String?) -> Unit,
    ) {
        scope.launch {
            val init = ApiClient.post("/telegram/login-init", JSONObject())
            val initJson = init.json
            val token = initJson?.optString("token") ?: ""
            val tgUrl = initJson?.optString("tgUrl") ?: ""
            val webUrl = initJson?.optString("webUrl") ?: ""
            // If init fails or lacks a token or tgUrl, the browser page opens and onDone gets
            // null, leaving the deep-link callback to finish sign-in.
            if (!init.isSuccess || token.isEmpty() || tgUrl.isEmpty()) {
                withContext(Dispatchers.Main) { openLoginPage(activity, "telegram") }
                onDone(null)
                return@launch
            }
            // opened is false only when both the bot link and the fallback page fail to open, and
            // onDone has already been called with an error.
            val opened = withContext(Dispatchers.Main) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(tgUrl)))
                } catch (e: ActivityNotFoundException) {
                    try {
                        // A webUrl from the init response is preferred over the built-in Telegram
                        // page.
                        val fallback = webUrl.ifEmpty { "https://auth.vpn-auth.example/telegram/login" }
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallback)))
                    } catch (e2: Exception) {
                        onDone("Could not open Telegram")
                        return@withContext false
                    }
                }
                true
            }
            if (!opened) return@launch
            /* Poll every 1.5 s, up to 60 times, for the bot's verification;
             * stops early if the scope is cancelled or a session exists. */
            for (attempt in 0 until 60) {
                // Checked before each poll, so a session stored by another path, such as the deep
                // link, ends the loop with null.
                if (!isActive || FeatureFlags.uid.isNotEmpty()) {
                    onDone(null)
                    return@launch
                }
                // Waiting comes before each request, so the first poll is 1.5 s after opening and
                // 60 attempts span about 90 s plus request time.
                delay(1500)
                val poll = ApiClient.sendRequest(
                    "GET", "/telegram/login-poll?token=" + Uri.encode(token),
                )
                // A missing or unparsable body skips to the next attempt, which still counts
                // toward the 60.
                val pJson = poll.json ?: continue
                // Any status other than verified or expired keeps the loop polling.
                when (pJson.optString("status")) {
                    "verified" -> {
                        // A banned verification stores no session, unlike registerUser; a reason
                        // of "spam" yields "This account is banned: spam".
                        if (pJson.optBoolean("banned")) {
                            val reason = pJson.optString("banReason")
                            onDone(
                                "This account is banned" +
                                    if (reason.isEmpty()) "" else ": $reason"
                            )
                        } else {
                            FeatureFlags.login(
                                pJson.optString("uid"), pJson.optString("deviceSecret"),
                                pJson.optString("name").ifEmpty { "Telegram User" },
                                pJson.optString("displayHandle"), "telegram",
                            )
                            onDone(null)
                        }
                        return@launch
                    }
                    "expired" -> {
                        onDone("Login link expired — try again")
                        return@launch
                    }
                }
            }
            // Running out of attempts also reports null, the same as success, with no session
            // stored.
            onDone(null)
        }
    }
}
