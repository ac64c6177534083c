/*
 * Stand-in for the Appodeal SDK's NetworkResponse: JsonResult is a response body parsed as JSON
 * (null when the body was not JSON).
 */
package com.appodeal.ads.network;

import org.json.JSONObject;

public final class NetworkResponse {
    private NetworkResponse() {
    }

    public static final class JsonResult {
        private final JSONObject json;

        public JsonResult(JSONObject json) {
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }
    }
}
