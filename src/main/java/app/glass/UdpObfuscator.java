/*
 * UDP obfuscation in front of OpenVPN. No obfuscating relay is part of this app, so wrapConfig
 * returns null (not applied) and the connect goes direct; start and reset have nothing to run.
 */
package app.glass;

import android.content.Context;

public final class UdpObfuscator {
    private UdpObfuscator() {
    }

    public static void start() {
    }

    public static void reset() {
    }

    public static String wrapConfig(Context context, String config) {
        return null;
    }
}
