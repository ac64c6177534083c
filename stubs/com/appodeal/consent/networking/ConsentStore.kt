/*
 * Stand-in for the Appodeal consent SDK's vendor-consent store, kept in the ConsentCache: a
 * vendor's stored consent JSON, no vendor SDK to ask for a fresh one, and storing an update.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.cache.CachedVendor
import com.appodeal.consent.cache.ConsentCache
import org.json.JSONObject

fun readCachedVendor(vendor: CachedVendor, cache: ConsentCache): JSONObject? =
    cache.consents[vendor.name]?.let { JSONObject(it) }

fun fetchVendor(vendor: CachedVendor, cache: ConsentCache): JSONObject? = null

fun loadCache(cache: ConsentCache, context: Context) {
}

fun storeConsent(vendorName: String, json: String, cache: ConsentCache) {
    cache.consents[vendorName] = json
}
