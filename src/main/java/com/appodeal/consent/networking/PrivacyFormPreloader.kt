/*
 * Preloads the privacy options form by building a request source from the same inputs as the
 * consent check, pairing it with the privacy form cache file and sending a privacy_form request,
 * then logging the response.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.PrivacyFormCache
import com.appodeal.consent.debug.DebugMode
import com.appodeal.consent.logger.ConsentLogger

internal class PrivacyFormPreloader {

    suspend fun preloadPrivacyForm(
        context: Context,
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache,
        debugSettings: DebugMode,
    ): Result<Unit> = runCatching {
        val files = ConsentRequestSource(context, parameters, cache, debugSettings)
        val consentFormHtml = PrivacyFormCache.load(context)
        val request = CmpRequest("consent_manager/privacy_form", files, consentFormHtml)
        // A failed fetch is rethrown and captured by runCatching, so callers get a failed Result
        // instead of an exception.
        val response = DebugSettingsSource.fetch(request).getOrThrow()
        ConsentLogger.logDefault("[PreloadPrivacyOptionsForm] - Cached privacy options form HTML at $consentFormHtml. Response: $response")
    }
}
