/*
 * Performs one silent consent update. It loads the cache, builds a JSON body from app info and
 * per-vendor consent, and POSTs it to consent_manager/update. It then stores each returned
 * vendor's consent string back into the cache. Every step runs inside a single runCatching on the
 * IO dispatcher, so any thrown error, such as a failed HTTP call or a malformed response, ends as
 * a failed Result instead of escaping.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.NetworkResponseHandler
import com.appodeal.ads.network.enqueue
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SilentUpdateRunner {

    suspend fun runSilentUpdate(
        context: Context,
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache,
    ): Result<Unit> {
        return withContext(Dispatchers.IO) {
            // Any failure along the way is reported through the returned Result
            runCatching {
                // Runs before collectConsentJson, which reads the same cache.
                withContext(Dispatchers.IO) {
                    loadCache(cache, context)
                }

                val rootJson = JSONObject()

                rootJson.put("app", ConsentRequestHelper.buildAppInfo(context, parameters))

                val consentJson = ConsentRequestHelper.collectConsentJson(cache)
                rootJson.put("consent", consentJson)

                rootJson.put("ver", "4.4.0")

                // The logged size counts UTF-8 bytes, so it can exceed the string length when the
                // content is not ASCII.
                val requestBody = rootJson.toString().toByteArray(Charsets.UTF_8)
                ConsentLogger.log("[SilentUpdate] - Request body size: ${requestBody.size} bytes")

                // getOrThrow turns a failed request into an exception, which runCatching then
                // reports.
                val response = HttpClient.File.enqueue(
                    method = HttpClient.Method.POST,
                    urlPath = "consent_manager/update",
                    body = requestBody,
                    connectTimeout = 5_000L,
                    readTimeout = 20_000L,
                    responseHandler = NetworkResponseHandler.ParseToJson
                ).getOrThrow()

                val consentJsonResponse = response.json?.optJSONObject("consent")
                    ?: throw ConsentManagerError.InternalError("Empty consent in /update response")

                ConsentLogger.log("[SilentUpdate] - Received ${consentJsonResponse.length()} consent keys")

                // All pairs are parsed before any is stored, so one non-object value, as in
                // {"a":{...},"b":"x"}, fails the update with nothing written.
                val values = consentJsonResponse.keys().asSequence().map {
                    SilentUpdateContinuation.parseConsentPair(consentJsonResponse, it)
                }.toList()

                for ((vendorName, json) in values) {
                    withContext(Dispatchers.IO) {
                        storeConsent(vendorName, json, cache)
                    }
                }

                // Reached only after every returned vendor has been stored.
                ConsentLogger.log("[SilentUpdate] - Consent strings updated successfully")
            }
        }
    }

}
