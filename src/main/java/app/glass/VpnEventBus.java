/*
 * Receives every event the OpenVPN plugin sends to its listeners. Nothing in the app subscribes,
 * so an event is only written to the debug log.
 */
package app.glass;

import android.util.Log;

import com.getcapacitor.JSObject;

public final class VpnEventBus {
    private VpnEventBus() {
    }

    public static void publish(String event, JSObject data) {
        Log.d("VpnEventBus", event + " " + data);
    }
}
