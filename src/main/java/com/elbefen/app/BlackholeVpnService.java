/*
 * Keeps open a VPN interface that captures all IPv4 and IPv6 traffic but is never read, so the
 * static running flag tracks whether that interface exists. A start intent with the stop action
 * tears it down. Revocation and destruction close it through the same closeTunnel path.
 */
package com.elbefen.app;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

public class BlackholeVpnService extends VpnService {

    public ParcelFileDescriptor vpnInterface;

    public static volatile boolean running = false;

    public static boolean isRunning() { return running; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop action is checked before any setup, so a stop request never creates a tunnel; a
        // null intent is treated as a start.
        if (intent != null && "com.elbefen.app.BLACKHOLE_STOP".equals(intent.getAction())) {
            closeTunnel();
            stopSelf();
            return START_NOT_STICKY;
        }

        // Repeated start commands reuse the existing interface instead of establishing a second
        // one.
        if (vpnInterface == null) {
            try {
                // Routes all traffic into a tunnel that is never read, so nothing leaves the device.
                Builder builder = new Builder();
                builder.setSession("Astrix kill switch");
                builder.addAddress("10.255.255.2", 32);
                builder.addRoute("0.0.0.0", 0);
                builder.addAddress("fd00:255::2", 128);
                builder.addRoute("::", 0);
                builder.setBlocking(false);
                try {
                    // Leaving this package out of the tunnel lets the app keep its own network
                    // access. A failure here is ignored, so the tunnel still comes up without the
                    // exemption.
                    builder.addDisallowedApplication(getPackageName());
                } catch (Exception ignored) {}

                vpnInterface = builder.establish();
                // establish can return null, for example when VPN permission is not granted, so
                // running reflects the real outcome rather than the attempt.
                running = (vpnInterface != null);
            } catch (Throwable t) {
                Log.w("Blackhole", "could not start", t);
                running = false;
            }
        }

        return START_NOT_STICKY;
    }

    public final void closeTunnel() {
        // Cleared before closing, so isRunning reports false even if close throws.
        running = false;
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (Exception ignored) {}
        vpnInterface = null;
    }

    @Override
    public void onRevoke() {
        closeTunnel();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        closeTunnel();
        super.onDestroy();
    }
}
