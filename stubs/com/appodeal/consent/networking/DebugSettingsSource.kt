/*
 * Stand-in for the Appodeal consent SDK's consent-server client. There is no consent server here:
 * every check answers that no consent and no privacy options form are required (no CMP), and
 * resolve gives the debug mode of a context. The three-argument fetch and resolve are the forms
 * the decompiled Java continuations call.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.debug.DebugMode
import java.io.File

object DebugSettingsSource {
    suspend fun fetch(request: CmpRequest): Result<CmpResponse> = Result.success(
        CmpResponse(ConsentStatus.NotRequired, CmpType.None, false, PrivacyOptionsRequirementStatus.NotRequired)
    )

    @JvmStatic
    suspend fun fetch(urlPath: String?, source: ConsentRequestSource?, formFile: File?): Any? =
        fetch(CmpRequest(urlPath, source, formFile)).getOrThrow()

    @JvmStatic
    suspend fun resolve(context: Context?): Any? = context?.let { DebugMode.load(it) }
}
