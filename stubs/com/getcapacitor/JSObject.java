/*
 * Stand-in for Capacitor's JSObject: a JSON object (Android's org.json) whose put methods for the
 * value types the plugins store do not throw, so results and events can be built inline.
 */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
        super();
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String key, boolean value) {
        try {
            super.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public JSObject put(String key, long value) {
        try {
            super.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public JSObject put(String key, double value) {
        // org.json refuses NaN and infinities; such a value is left out, as with a null key.
        try {
            super.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public JSObject put(String key, String value) {
        try {
            super.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }
}
