/*
 * Stand-in for Capacitor's Plugin base class. The app has no web bridge, so a plugin here has no
 * bridge context of its own (subclasses that run headless supply one by overriding getContext),
 * and events go to no web listeners. Activity launches go through the plugin's context.
 */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Plugin {

    /** Without a bridge there is no context; headless subclasses override this. */
    public Context getContext() {
        return null;
    }

    /** Called once the plugin is set up; subclasses do their setup here. */
    public void load() {
    }

    /** Called when the host goes away; subclasses release their bindings here. */
    protected void handleOnDestroy() {
    }

    /** Sends an event to the web layer's listeners; this app has none, so it goes nowhere. */
    protected void notifyListeners(String eventName, JSObject data) {
    }

    /**
     * Launches the intent and keeps the call open for the result, which the plugin method named
     * callbackName would receive.
     */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        call.setKeepAlive(true);
        Context ctx = getContext();
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
