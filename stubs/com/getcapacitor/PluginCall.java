/*
 * Stand-in for Capacitor's PluginCall: one call from the web layer to a plugin method. It holds the
 * call's arguments and records how the plugin settled it (resolved with data, or rejected with a
 * message), so whoever made the call can read the outcome. Only the first settlement counts.
 */
package com.getcapacitor;

public class PluginCall {

    private final JSObject data;
    private volatile boolean keepAlive;
    private volatile boolean settled;
    private volatile JSObject resolvedData;
    private volatile String rejectMessage;

    public PluginCall(JSObject data) {
        this.data = data != null ? data : new JSObject();
    }

    /** The argument as text, or null when it is missing or not a string. */
    public String getString(String key) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : null;
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = Boolean.TRUE.equals(keepAlive);
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public synchronized void resolve(JSObject result) {
        if (settled) return;
        settled = true;
        resolvedData = result != null ? result : new JSObject();
    }

    public void reject(String message) {
        reject(message, null);
    }

    public synchronized void reject(String message, Exception e) {
        if (settled) return;
        settled = true;
        rejectMessage = message;
    }

    public boolean isSettled() {
        return settled;
    }

    /** The data passed to resolve, or null if the call was not resolved. */
    public JSObject getResolvedData() {
        return resolvedData;
    }

    /** The message passed to reject, or null if the call was not rejected. */
    public String getRejectMessage() {
        return rejectMessage;
    }
}
