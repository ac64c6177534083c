/*
 * Exposes an IKEv2 tunnel to the Capacitor web layer through the platform VpnManager, which exists
 * from Android 11 (API 30). connect runs on the executor: it fetches per-account credentials from
 * AccountApi, builds a non-bypassable username/password profile tied to the returned CA
 * certificate, and provisions it, asking for consent if needed. It then polls until the profile
 * reports connected. The connection time recorded on success feeds getStats, which reads VPN usage
 * since then from NetworkStatsManager. getDeviceRates uses device-wide TrafficStats with its own
 * separate counters. The static helpers let receivers check or stop the profile without a plugin
 * instance.
 */
package com.elbefen.app;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Ikev2VpnProfile;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnManager;
import android.net.VpnProfileState;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.glass.TunnelStateStore;
import app.glass.ServerStore;
import app.glass.VpnPlatformSetup;
import app.glass.Ikev2ProfileFactory;
import app.glass.IntegrityChecker;

@CapacitorPlugin(name = "IkeV2")
public class IkeV2Plugin extends Plugin {

    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public volatile String serverName;
    public String serverAddress;
    public String username;
    public String password;
    public String certificatePem;
    public Object vpnProfile;
    /**
     * Set when the tunnel comes up; getStats uses it as the start of its usage query window.
     */
    public volatile long connectedAtMillis = 0;
    /**
     * Previous getStats sample: time, cumulative bytes and derived rates. These are reset to zero
     * on each new connection, so the first sample only seeds them.
     */
    public volatile long lastStatsTimeMillis = 0;
    public volatile long lastRxTotalBytes = 0;
    public volatile long lastTxTotalBytes = 0;
    public volatile double lastRxRateKBs = 0;
    public volatile double lastTxRateKBs = 0;

    /**
     * Separate sample state for getDeviceRates, so the two rate methods never disturb each other's
     * baselines.
     */
    public long lastRateSampleTimeMillis = 0;
    public long lastRxCounter = 0;
    public long lastTxCounter = 0;

    public static boolean disconnectHeadless(Context context) {
        // Older devices return false, meaning nothing was stopped.
        if (Build.VERSION.SDK_INT < 30) return false;
        try {
            VpnManager mgr = context.getSystemService(VpnManager.class);
            if (mgr == null) return false;
            mgr.stopProvisionedVpnProfile();
        } catch (Exception e) {
            Log.w("IkeV2Plugin", "disconnectHeadless failed", e);
            return false;
        }
        // Waits up to about one second (4 × 250 ms) for the profile to drop. It returns true even
        // if the profile still reports connected, because the stop request itself succeeded.
        for (int i = 0; i < 4; i++) {
            if (!isProfileConnected(context)) break;
            try { Thread.sleep(250); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
        }
        return true;
    }

    /**
     * Any failure, including a missing service or an API level below 30, counts as not connected,
     * so callers never see an exception.
     */
    public static boolean isProfileConnected(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 30) return false;
            VpnManager mgr = context.getSystemService(VpnManager.class);
            if (mgr == null) return false;
            VpnProfileState state = mgr.getProvisionedVpnProfileState();
            return state != null && state.getState() == VpnProfileState.STATE_CONNECTED;
        } catch (Exception e) {
            return false;
        }
    }

    @PluginMethod
    public void connect(final PluginCall call) {
        // Rejected before any network or VPN work when the environment check fails.
        if (!IntegrityChecker.isEnvironmentClean(getContext())) {
            call.reject("This copy of the app has been modified");
            return;
        }
        if (Build.VERSION.SDK_INT < 30) {
            call.reject("IKEv2 needs Android 11 or newer");
            return;
        }
        // Runs off the calling thread because startConnection makes network calls and
        // waitForTunnel blocks while polling.
        executor.execute(() -> runConnect(call));
    }

    public final void startConnection(PluginCall call) {
        try {
            String accountId = AccountApi.getAccountId(getContext());
            if (accountId == null) {
                call.reject("Not signed in");
                return;
            }

            // The assignment inside the argument also records the requested server name.
            // waitForTunnel persists it only once the tunnel is up.
            AccountApi.Ikev2Credentials creds = AccountApi.connectIkev2(accountId,
                    AccountApi.getDeviceSecret(getContext()), serverName = call.getString("server"));

            serverAddress = creds.host;
            username = creds.username;
            password = creds.password;
            certificatePem = creds.caCert;

            // Parsed before the profile is built, so a malformed certificate fails the call
            // through the generic exception handler.
            X509Certificate ca = parseCertificate(certificatePem);

            VpnPlatformSetup.prepare();
            // setBypassable(false) means apps cannot route around the tunnel; the MTU is capped at
            // 1400.
            vpnProfile = Ikev2ProfileFactory.newBuilder(serverAddress, username)
                    .setAuthUsernamePassword(username, password, ca)
                    .setBypassable(false)
                    .setMaxMtu(1400)
                    .build();

            VpnManager mgr = (VpnManager) getVpnManager();
            if (mgr == null) {
                call.reject("VpnManager unavailable on this device");
                return;
            }

            // A non-null intent means the user has not yet consented to this profile. The call is
            // handed to the activity result and the tunnel is not started here.
            Intent consentIntent = mgr.provisionVpnProfile((Ikev2VpnProfile) vpnProfile);
            if (consentIntent != null) {
                startActivityForResult(call, consentIntent, "vpnPermissionResult");
                return;
            }

            waitForTunnel(call);
        } catch (AccountApi.ProRequiredException e) {
            call.reject("PRO_REQUIRED");
        } catch (AccountApi.AccountBannedException e) {
            call.reject("ACCOUNT_BANNED:" + e.banReason);
        } catch (AccountApi.DeviceAuthStaleException e) {
            call.reject("DEVICE_AUTH_STALE");
        } catch (Exception e) {
            call.reject("Failed to connect: " + e.getMessage(), e);
        }
    }

    @PluginMethod
    public void disconnect(PluginCall call) {
        // Below API 30 no IKEv2 tunnel can exist, so disconnect resolves at once with an empty
        // object.
        if (Build.VERSION.SDK_INT < 30) {
            call.resolve(new JSObject());
            return;
        }
        executor.execute(() -> stopAndConfirmDown(call));
    }

    public final void waitForTunnel(PluginCall call) {
        try {
            VpnManager mgr = (VpnManager) getVpnManager();
            if (mgr == null) {
                call.reject("VpnManager unavailable on this device");
                return;
            }
            mgr.startProvisionedVpnProfile();

            // Polls for up to 10 seconds until the profile reports connected.
            for (int i = 0; i < 200; i++) {
                // On success the tunnel type and server name are persisted. The stats baseline is
                // also reset, so getStats starts a fresh sample series for this connection.
                if (isProfileConnected(getContext())) {
                    TunnelStateStore.saveTunnelType(getContext(), "IKEV2");
                    if (serverName != null) {
                        ServerStore.saveServerName(getContext(), serverName);
                    }

                    connectedAtMillis = System.currentTimeMillis();
                    lastStatsTimeMillis = 0;
                    lastRxTotalBytes = 0;
                    lastTxTotalBytes = 0;
                    lastRxRateKBs = 0;
                    lastTxRateKBs = 0;

                    JSObject result = new JSObject();
                    result.put("success", true);
                    call.resolve(result);
                    return;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops polling, which falls through to the
                    // timeout rejection.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            call.reject("IKEv2 tunnel did not come up in time");
        } catch (Exception e) {
            call.reject("Failed to start IKEv2 tunnel: " + e.getMessage(), e);
        }
    }

    public final Object getVpnManager() {
        return getContext().getSystemService(VpnManager.class);
    }

    /**
     * Throws CertificateException if the text is not a valid X.509 certificate; a null pem fails
     * in getBytes.
     */
    public static X509Certificate parseCertificate(String pem)
            throws CertificateException, UnsupportedEncodingException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(
                new ByteArrayInputStream(pem.getBytes("UTF-8")));
    }

    public final boolean isTunnelUp() {
        return isProfileConnected(getContext());
    }

    @PluginMethod
    public void getDeviceRates(PluginCall call) {
        long now = System.currentTimeMillis();
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();

        double rxRate = 0;
        double txRate = 0;

        // The first call only seeds the counters and returns zero rates. Calls less than 200 ms
        // apart also return zeros but still move the baseline. Negative counters
        // (TrafficStats.UNSUPPORTED) skip the calculation. Example: 1,048,576 more received bytes
        // over 2 s gives 1048576 / 1024 / 2 = 512 KB/s.
        if (lastRateSampleTimeMillis > 0 && now - lastRateSampleTimeMillis >= 200
                && rx >= 0 && tx >= 0) {
            double dt = (now - lastRateSampleTimeMillis) / 1000.0;
            // Math.max turns a negative delta, such as after a counter reset, into zero.
            rxRate = Math.max(0, (rx - lastRxCounter) / 1024.0 / dt);
            txRate = Math.max(0, (tx - lastTxCounter) / 1024.0 / dt);
        }

        // The baseline moves on every call, even when no rate was computed.
        lastRateSampleTimeMillis = now;
        lastRxCounter = rx;
        lastTxCounter = tx;

        JSObject data = new JSObject();
        data.put("rxRateKBs", rxRate);
        data.put("txRateKBs", txRate);
        call.resolve(data);
    }

    @PluginMethod
    public void getStats(PluginCall call) {
        try {
            // The tunnel is checked before usage access because querySummary needs that permission
            // only when there is something to measure.
            if (!isTunnelUp()) {
                call.reject("IKEv2 tunnel is not running");
                return;
            }

            if (!hasUsageAccess()) {
                call.reject("USAGE_ACCESS_REQUIRED");
                return;
            }

            NetworkStatsManager networkStatsManager =
                    (NetworkStatsManager) getContext().getSystemService("netstats");
            if (networkStatsManager == null) {
                call.reject("NetworkStatsManager unavailable");
                return;
            }

            // Without a recorded connection time, the window covers just the last second.
            long start = connectedAtMillis > 0
                    ? connectedAtMillis
                    : System.currentTimeMillis() - 1000;
            long now = System.currentTimeMillis();

            long rxBytes = 0;
            long txBytes = 0;

            // A TYPE_VPN query with a null subscriber id sums every VPN bucket in the window.
            // try-with-resources closes the stats object.
            try (NetworkStats stats = networkStatsManager.querySummary(
                    ConnectivityManager.TYPE_VPN, null, start, now)) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                while (stats.hasNextBucket()) {
                    stats.getNextBucket(bucket);
                    rxBytes += bucket.getRxBytes();
                    txBytes += bucket.getTxBytes();
                }
            }

            double rxRate = 0;
            double txRate = 0;

            // Samples closer than 200 ms apart reuse the previous rates.
            if (lastStatsTimeMillis > 0) {
                // Rates are byte deltas divided by elapsed seconds; 512,000 more bytes over 0.5 s
                // gives 512000 / 1024 / 0.5 = 1000 KB/s.
                double dt = (now - lastStatsTimeMillis) / 1000.0;
                if (dt >= 0.2) {
                    rxRate = Math.max(0, (rxBytes - lastRxTotalBytes) / 1024.0 / dt);
                    txRate = Math.max(0, (txBytes - lastTxTotalBytes) / 1024.0 / dt);
                    lastStatsTimeMillis = now;
                    lastRxTotalBytes = rxBytes;
                    lastTxTotalBytes = txBytes;
                } else {
                    rxRate = lastRxRateKBs;
                    txRate = lastTxRateKBs;
                }
            } else {
                // The first sample after connecting only records the baseline and reports zero
                // rates.
                lastStatsTimeMillis = now;
                lastRxTotalBytes = rxBytes;
                lastTxTotalBytes = txBytes;
            }

            // Stored so that a sample arriving within 200 ms can repeat them.
            lastRxRateKBs = rxRate;
            lastTxRateKBs = txRate;

            JSObject data = new JSObject();
            data.put("rxBytes", rxBytes);
            data.put("txBytes", txBytes);
            data.put("rxRateKBs", rxRate);
            data.put("txRateKBs", txRate);
            call.resolve(data);
        } catch (SecurityException e) {
            call.reject("USAGE_ACCESS_REQUIRED");
        } catch (Exception e) {
            call.reject("Failed to get IKEv2 stats: " + e.getMessage(), e);
        }
    }

    @PluginMethod
    public void getStatus(PluginCall call) {
        JSObject data = new JSObject();
        data.put("state", isTunnelUp() ? "UP" : "DOWN");
        call.resolve(data);
    }

    /**
     * Only MODE_ALLOWED counts as granted; default, ignored or failed checks read as not granted.
     */
    public final boolean hasUsageAccess() {
        try {
            AppOpsManager appOps = (AppOpsManager) getContext().getSystemService("appops");
            if (appOps == null) return false;
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), getContext().getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    @PluginMethod
    public void isUsageAccessGranted(PluginCall call) {
        JSObject data = new JSObject();
        data.put("granted", hasUsageAccess());
        call.resolve(data);
    }

    public final void runConnect(PluginCall call) {
        startConnection(call);
    }

    @ActivityCallback
    private void vpnPermissionResult(PluginCall call, ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            call.reject("VPN permission denied");
            return;
        }
        executor.execute(() -> waitForTunnel(call));
    }

    /**
     * Stop errors are only logged. Polling still runs and the call always resolves.
     */
    public final void stopAndConfirmDown(PluginCall call) {
        try {
            VpnManager mgr = (VpnManager) getVpnManager();
            if (mgr != null) mgr.stopProvisionedVpnProfile();
        } catch (Exception e) {
            Log.w("IkeV2Plugin", "disconnect failed", e);
        }

        boolean confirmed = false;
        // Polls for up to 5 s (100 × 50 ms). confirmedDown is false if the profile still reported
        // connected when polling ended or was interrupted.
        for (int i = 0; i < 100; i++) {
            if (!isProfileConnected(getContext())) {
                confirmed = true;
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        JSObject result = new JSObject();
        result.put("confirmedDown", confirmed);
        call.resolve(result);
    }

    @PluginMethod
    public void requestUsageAccess(PluginCall call) {
        try {
            // The package URI targets this app's entry where supported. If that launch throws, the
            // generic usage access list is opened instead.
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            getContext().startActivity(intent);
            call.resolve(new JSObject());
        } catch (Exception e) {
            try {
                getContext().startActivity(
                        new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
                call.resolve(new JSObject());
            } catch (Exception ex) {
                call.reject("Failed to open Usage Access settings: " + ex.getMessage(), ex);
            }
        }
    }
}
