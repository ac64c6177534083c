/*
 * Assembles the parts of a consent update request. One part is a per-vendor consent object, read
 * from the cache or fetched. The other is an app description with the key, package name, version
 * and an optional ad app ID taken from manifest meta-data. collectConsentJson suspends and moves
 * each lookup onto the IO dispatcher, while buildAppInfo and getAdmobAppId run on the caller's
 * thread. getAdmobAppId turns every failure into null, but a failed package lookup in buildAppInfo
 * propagates to its caller.
 */
package com.appodeal.consent.networking

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.CachedVendors
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object ConsentRequestHelper {

    suspend fun collectConsentJson(cache: ConsentCache): JSONObject {
        val consentJson = JSONObject()
        // Vendors are handled one at a time in list order. A vendor whose lookups both return null
        // is left out, and a repeated name overwrites the earlier entry.
        for (vendor in CachedVendors.getVendors()) {
            // Falls back to the second lookup only when the first one yields nothing
            val json = withContext(Dispatchers.IO) {
                readCachedVendor(vendor, cache)
            } ?: withContext(Dispatchers.IO) {
                fetchVendor(vendor, cache)
            }
            json?.let { consentJson.put(vendor.name, it) }
        }
        return consentJson
    }

    fun buildAppInfo(context: Context, parameters: ConsentUpdateRequestParameters): JSONObject {
        val packageName = context.packageName
        // A null versionName is sent as an empty string, so the field is always present.
        val packageVersion = context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        val admobAppId = getAdmobAppId(context)
        return JSONObject().apply {
            put("key", parameters.key)
            put("packageName", packageName)
            put("packageVersion", packageVersion)
            // The field is left out entirely when no ID was found, rather than written as null.
            admobAppId?.let { put("admobAppId", it) }
        }
    }

    fun getAdmobAppId(context: Context): String? {
        return try {
            val packageManager = context.packageManager
            val applicationInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                }
            val appId = applicationInfo.metaData?.getString("com.google.android.gms.ads.APPLICATION_ID")
            ConsentLogger.log("APPLICATION_ID found: $appId")
            appId
        } catch (e: Throwable) {
            ConsentLogger.log("Failed to load meta-data, APPLICATION_ID is null", e)
            null
        }
    }

}
