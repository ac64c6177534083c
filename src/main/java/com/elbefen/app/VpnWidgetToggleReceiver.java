/*
 * Handles the widget's toggle broadcast. It reads whether the tunnel is up, then disconnects or
 * connects on VpnWidgetHelper's executor while goAsync keeps the broadcast alive. The shared
 * VpnWidgetHelper.stopRequested flag marks a toggle in progress and drops further taps until the
 * worker's finally block clears it. The widget is refreshed both when the toggle starts and when
 * it ends. On a failed connect the worker shows an account-suspended toast, hands off to
 * VpnConnectTrampolineActivity, or shows a generic toast and launches the app.
 */
package com.elbefen.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class VpnWidgetToggleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.astrixvpn.app.WIDGET_TOGGLE_VPN".equals(intent.getAction())) return;
        Context app = context.getApplicationContext();
        // A toggle already in flight owns the flag, so this tap is dropped before goAsync is ever
        // called.
        if (VpnWidgetHelper.stopRequested) return; // avoid double toggle

        // goAsync lets the work outlive onReceive, so the finally block must call finish on every
        // path, including exceptions.
        final PendingResult result = goAsync();
        boolean wasConnected = VpnWidgetHelper.isVpnRunning(app);
        VpnWidgetHelper.stopRequested = true;
        // autoReconnect follows the direction of the tap: true when this toggle starts a connect,
        // false when it disconnects.
        VpnWidgetHelper.autoReconnect = !wasConnected;
        VpnWidgetProvider.updateAll(app); // refresh while the toggle is in progress

        VpnWidgetHelper.executor.execute(() -> {
            boolean ok;
            try {
                if (wasConnected) {
                    ok = VpnWidgetHelper.disconnectVpn(app);
                } else {
                    ok = VpnWidgetHelper.connect(app);
                }
                // The branches are checked in order. The suspended case wins over the trampoline
                // hand-off, and the generic branch runs only if the failure was not retryable or
                // startAndAwaitEvent returned false.
                if (!ok && !wasConnected && VpnWidgetHelper.hasError) {
                    // Account suspended: show the reason instead of the generic message.
                    String reason = VpnWidgetHelper.errorMessage;
                    String msg = (reason != null && !reason.isEmpty())
                            ? "Your account has been suspended: " + reason
                            : "Your account has been suspended.";
                    new Handler(app.getMainLooper()).post(() ->
                            Toast.makeText(app, msg, Toast.LENGTH_LONG).show());
                } else if (!ok && !wasConnected && VpnWidgetHelper.retryable
                        && VpnConnectTrampolineActivity.startAndAwaitEvent(app)) {
                    // The connect was handed to the foreground trampoline.
                    android.util.Log.i("VpnWidgetToggleReceiver",
                            "connect handed to the foreground trampoline ("
                                    + VpnWidgetHelper.failReason + ")");
                } else if (!ok) {
                    String msg;
                    if (wasConnected) {
                        msg = "Couldn't disconnect from widget — open Astrix VPN";
                    } else {
                        msg = VpnWidgetHelper.failureMessage();
                    }
                    final String finalMsg = msg;
                    new Handler(app.getMainLooper()).post(() ->
                            Toast.makeText(app, finalMsg, Toast.LENGTH_LONG).show());
                    // Connect failures can't show in the widget; open the app to
                    // surface the full error.
                    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    // Only connect failures open the app; a failed disconnect gets just the toast.
                    if (launch != null && !wasConnected) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // A DATA_LIMIT failure asks the app to open its data limit sheet through
                        // the openSheet extra.
                        if ("DATA_LIMIT".equals(VpnWidgetHelper.failReason)) {
                            launch.putExtra("openSheet", "data_limit");
                        }
                        app.startActivity(launch);
                    }
                }
            } catch (Exception e) {
                Log.e("VpnWidgetToggleReceiver", "Toggle failed", e);
            } finally {
                // Cleared before the refresh so the widget redraws from the settled state rather
                // than the in-progress one.
                VpnWidgetHelper.stopRequested = false;
                VpnWidgetProvider.updateAll(app); // always re-sync widget state
                result.finish();
            }
        });
    }
}
