/*
 * Stand-in for Capacitor's JSArray: a JSON array (Android's org.json) handed to plugins.
 */
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {

    public JSArray() {
        super();
    }
}
