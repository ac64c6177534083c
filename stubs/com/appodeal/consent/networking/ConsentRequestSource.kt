/*
 * Stand-in for the Appodeal consent SDK's ConsentRequestSource: gathers what a consent request
 * sends, the app (key, package, version), the device and the cached consent of each vendor.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.debug.DebugMode
import java.util.Locale

class ConsentRequestSource(
    val context: Context,
    val parameters: ConsentUpdateRequestParameters,
    val cache: ConsentCache,
    val debugSettings: DebugMode,
) {
    suspend fun requestConsentInfo(): ConsentRequestInfo {
        val app = ConsentRequestHelper.buildAppInfo(context, parameters)
        return ConsentRequestInfo(
            AppRequestInfo(parameters.key, context.packageName, app.optString("packageVersion"), null),
            DeviceInfo("phone", Locale.getDefault().toLanguageTag(), "light"),
            ConsentRequestHelper.collectConsentJson(cache),
        )
    }
}
