/*
 * Turns one key of a consent response into a name-to-JSON-string pair, and throws JSONException
 * when the value is not an object.
 */
package com.appodeal.consent.networking

import org.json.JSONObject

internal object SilentUpdateContinuation {

    fun parseConsentPair(consentJson: JSONObject, key: String): Pair<String, String> {
        val value = consentJson.getJSONObject(key).toString()
        return key to value
    }

}
