/*
 * Stand-in for the OpenVPN engine's LogItem: one line of the engine's log, sent to status
 * listeners.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {

    private final String message;

    LogItem(String message) {
        this.message = message;
    }

    public String getString(Context context) {
        return message;
    }
}
