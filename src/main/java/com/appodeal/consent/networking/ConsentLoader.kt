/*
 * Loads consent state for an update request by resolving a context, reading debug settings on the
 * IO dispatcher, sending a check request with the cached consent form file, and turning the
 * response into consent information. When the response asks for an update of already obtained
 * consent, a silent update runs first and its outcome is only logged. A UMP response hands off to
 * the UMP loader. A None response yields basic information from the response status, and starts a
 * background privacy options form preload when one is required. Any thrown failure becomes a
 * failed Result.
 */
package com.appodeal.consent.networking

import com.appodeal.consent.BasicConsentInformation
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.UmpConsentInformation
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.ConsentFormCache
import com.appodeal.consent.debug.DebugMode
import com.appodeal.consent.logger.ConsentLogger
import com.appodeal.consent.parameters.resolveContext
import com.appodeal.consent.ump.UmpConsentLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConsentLoader {

    /**
     * Owns background preloads that can outlive a loadConsent call. The SupervisorJob keeps one
     * failed child from cancelling the others, and callers never await work launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun loadConsent(
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache,
    ): Result<ConsentInformation> = runCatching {
        val context = parameters.resolveContext()

        // Loaded once and shared by the request source, the UMP loader and the preload, so all
        // three see the same debug settings.
        val debugSettings = withContext(Dispatchers.IO) { DebugMode.load(context) }
        val consentRequestSource = ConsentRequestSource(context, parameters, cache, debugSettings)

        val consentFormHtml = ConsentFormCache.load(context)
        val request = CmpRequest("consent_manager/check", consentRequestSource, consentFormHtml)
        // getOrThrow turns a failed fetch into an exception, which runCatching returns as a failed
        // Result, so nothing after this line runs.
        val response =
            DebugSettingsSource.fetch(request).getOrThrow().also {
                ConsentLogger.logDefault("[FileLoader] - Response: $it")
            }

        // The server may ask to refresh an already obtained consent without showing a form.
        if (response.hasConsentUpdate && response.status == ConsentStatus.Obtained) {
            ConsentLogger.logDefault("[FileLoader] - Silent consent update requested")
            // Awaited before the CMP branch is chosen. Its failure is only logged and never fails
            // the load.
            SilentUpdateRunner()
                .runSilentUpdate(context, parameters, cache)
                .onSuccess {
                    ConsentLogger.logDefault("[FileLoader] - Silent consent update succeeded")
                }
                .onFailure {
                    ConsentLogger.logDefault("[FileLoader] - Silent consent update failed: $it")
                }
        }

        return@runCatching when (response.type) {
            CmpType.Ump -> {
                ConsentLogger.logDefault("[FileLoader] - UMP.")
                val umpConsentInformation = UmpConsentLoader().load(parameters, debugSettings)
                UmpConsentInformation(umpConsentInformation)
            }
            CmpType.None -> {
                ConsentLogger.logDefault("[FileLoader] - None. Status ${response.status}, PrivacyOptionsRequirementStatus ${response.privacyOptionsRequirementStatus}, Consent Form file: $consentFormHtml")
                if (response.privacyOptionsRequirementStatus == PrivacyOptionsRequirementStatus.Required) {
                    ConsentLogger.logDefault("[FileLoader] - Privacy options form preload requested (async)")
                    // Preloading runs in the loader's own scope and does not delay the result.
                    scope.launch {
                        PrivacyFormPreloader()
                            .preloadPrivacyForm(context, parameters, cache, debugSettings)
                            .onSuccess {
                                ConsentLogger.logDefault("[FileLoader] - Privacy options form preload succeeded")
                            }
                            .onFailure {
                                ConsentLogger.logDefault("[FileLoader] - Privacy options form preload failed: $it")
                            }
                    }
                }
                BasicConsentInformation(response.status, response.privacyOptionsRequirementStatus)
            }
        }
    }
}
