/*
 * TLS-over-TCP proxy in front of OpenVPN. No proxy is part of this app, so wrapConfig returns null
 * (not applied) and the connect goes direct; there is nothing to stop or pre-resolve.
 */
package app.glass;

import android.content.Context;

public final class TcpTlsProxy {
    private TcpTlsProxy() {
    }

    public static void stopActive() {
    }

    public static void warmDnsCache() {
    }

    public static String wrapConfig(Context context, String config) {
        return null;
    }
}
