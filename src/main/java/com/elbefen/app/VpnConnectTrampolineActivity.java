/*
 * Invisible activity that starts a VPN connection from outside the app's UI. It skips the attempt
 * if another one is pending or the VPN already runs. Otherwise it requests VPN permission if
 * needed, and connectVpn hands the connection to VpnWidgetHelper's executor. The result returns on
 * the main thread to finish the activity or report a failure. The static launchPending flag allows
 * one attempt at a time and is cleared only by the instance that set it.
 */
package com.elbefen.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public class VpnConnectTrampolineActivity extends Activity {

    /**
     * Shared by the permission dialog request and the pending intent.
     */
    static final int REQ_VPN_PERMISSION = 71;
    private static final long TIMEOUT_MS = 45_000;

    /**
     * Shared across instances: launchPending blocks parallel attempts, and lifecycleCount counts
     * onCreate calls for startAndAwaitEvent.
     */
    public static volatile boolean launchPending = false;
    public static volatile int lifecycleCount = 0;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Marks the instance that set launchPending, so only that instance clears it in onDestroy.
     */
    public boolean launchedHere = false;

    public static Intent createIntent(Context ctx) {
        // NEW_TASK allows starting from a non-activity context, and EXCLUDE_FROM_RECENTS keeps
        // this helper out of the task list.
        return new Intent(ctx, VpnConnectTrampolineActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    public static PendingIntent createPendingIntent(Context ctx) {
        return PendingIntent.getActivity(ctx, REQ_VPN_PERMISSION,
                createIntent(ctx),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Waits until onCreate bumps lifecycleCount, which shows the system really started the activity.
    public static boolean startAndAwaitEvent(Context src) {
        int before = lifecycleCount;
        try {
            src.startActivity(createIntent(src));
        } catch (Exception e) {
            Log.w("VpnTrampoline", "start refused", e);
            return false;
        }
        long deadline = SystemClock.elapsedRealtime() + 1500;
        // Checks every 50 ms for up to 1.5 s. An interrupt just ends the wait, and the count alone
        // decides the result.
        while (lifecycleCount == before && SystemClock.elapsedRealtime() < deadline) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                break;
            }
        }
        if (lifecycleCount == before) {
            Log.w("VpnTrampoline", "start was silently dropped by the system");
        }
        return lifecycleCount != before;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Invisible, non-interactive window.
        overridePendingTransition(0, 0);
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0f;
            lp.dimAmount = 0f;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
            }
        } catch (Exception ignored) {}

        // Counted before the early exits, so startAndAwaitEvent sees every launch, including ones
        // that finish immediately.
        lifecycleCount++;

        // A recreated instance (saved state present) or a launch while another is pending finishes
        // at once rather than starting a parallel connect.
        if (launchPending || savedInstanceState != null) {
            finishTrampoline();
            return;
        }

        boolean connected = false;
        try { connected = VpnWidgetHelper.isVpnRunning(getApplicationContext()); }
        catch (Exception ignored) {}
        if (connected) {
            finishTrampoline();
            return;
        }

        launchPending = true;
        launchedHere = true;
        // Guarantees the activity finishes after 45 s even if the permission dialog or the connect
        // never reports back.
        mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);

        Intent perm = null;
        try { perm = VpnService.prepare(this); } catch (Exception e) {
            Log.w("VpnTrampoline", "prepare failed", e);
        }

        // prepare returns null when permission is already granted. If prepare threw, perm also
        // stays null and a connect is still attempted.
        if (perm == null) { connectVpn(); return; }

        try { startActivityForResult(perm, REQ_VPN_PERMISSION); }
        catch (Exception e) {
            Log.w("VpnTrampoline", "permission dialog failed", e);
            // Passing false means a dialog failure shows a toast but does not open the app.
            reportFailure(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_VPN_PERMISSION) return;

        if (resultCode == Activity.RESULT_OK) {
            connectVpn();
        } else {
            // A denied or cancelled permission finishes quietly, with no message.
            finishTrampoline();
        }
    }

    public final void connectVpn() {
        Context appCtx = getApplicationContext();

        // stopRequested stays true for the whole background connect and is reset in
        // connectInBackground's finally block. The widget is refreshed now to reflect the new
        // flags.
        VpnWidgetHelper.stopRequested = true;
        VpnWidgetHelper.autoReconnect = true;
        VpnWidgetProvider.refresh(appCtx);

        VpnWidgetHelper.executor.execute(() -> connectInBackground(appCtx));
    }

    public final void connectInBackground(Context ctx) {
        boolean ok = false;
        try {
            // Catching Throwable turns any failure into ok = false. The finally block always
            // resets the flag and refreshes the widget and tile.
            ok = VpnWidgetHelper.connectVpn(ctx, true);
        } catch (Throwable e) {
            Log.w("VpnTrampoline", "connect failed", e);
        } finally {
            VpnWidgetHelper.stopRequested = false;
            VpnWidgetProvider.refresh(ctx);
            requestTileRefresh(ctx);
        }

        final boolean success = ok;
        // Posted to the main looper because finishing the activity and showing toasts happen
        // there.
        mainHandler.post(() -> onConnectFinished(success));
    }

    public final void onConnectFinished(boolean success) {
        if (success) {
            finishTrampoline();
        } else {
            reportFailure(true);
        }
    }

    public final void reportFailure(boolean openApp) {
        Context appCtx = getApplicationContext();
        try {
            // When hasError is set, a suspension toast is shown, with ": message" when the message
            // is non-empty or a period otherwise. That branch never opens the app.
            if (VpnWidgetHelper.hasError) {
                String msg = VpnWidgetHelper.errorMessage;
                Toast.makeText(appCtx, "Your account has been suspended"
                        + (msg != null && !msg.isEmpty() ? ": " + msg : "."), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(appCtx, VpnWidgetHelper.failureMessage(),
                        Toast.LENGTH_LONG).show();
                if (openApp) {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launch);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("VpnTrampoline", "fail() could not report", e);
        }
        finishTrampoline();
    }

    public final Runnable timeoutRunnable = this::finishTrampoline;

    /**
     * Can be called from the timeout, result and failure paths; after the first call isFinishing
     * is true, so later calls only remove the timeout.
     */
    public final void finishTrampoline() {
        mainHandler.removeCallbacks(timeoutRunnable);
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(timeoutRunnable);
        // Only the instance that claimed the slot releases it, so an early-exit duplicate cannot
        // clear another instance's pending flag.
        if (launchedHere) launchPending = false;
        super.onDestroy();
    }

    /**
     * Asks the system to bind the quick settings tile so it can update its state; failures are
     * ignored.
     */
    public static void requestTileRefresh(Context ctx) {
        try {
            TileService.requestListeningState(ctx,
                    new ComponentName(ctx, VpnQuickSettingsTileService.class));
        } catch (Exception ignored) {}
    }
}
