/*
 * Drives the quick settings tile. onClick flips the tile optimistically and marks a toggle as in
 * progress through VpnWidgetHelper's shared stopRequested and autoReconnect fields. It then hands
 * the blocking connect or disconnect to VpnWidgetHelper.executor. toggleVpn clears the flag, falls
 * back to a trampoline activity or to the app when a connect fails, and finally redraws the
 * widgets and the tile from the real VPN state.
 */
package com.elbefen.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.widget.Toast;

import app.R;

public class VpnQuickSettingsTileService extends TileService {

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        refreshTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        Tile tile = getQsTile();
        if (tile == null) return;
        // Taps during a toggle that is still running are ignored; only the finally block in
        // toggleVpn clears this flag.
        if (VpnWidgetHelper.stopRequested) return;
        final boolean wasConnected = VpnWidgetHelper.isVpnRunning(getApplicationContext());
        VpnWidgetHelper.stopRequested = true;
        // While stopRequested is set, the widgets show autoReconnect as their state, so this makes
        // them display the target state right away.
        VpnWidgetHelper.autoReconnect = !wasConnected;
        // Optimistic UI
        tile.setState(wasConnected ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
        tile.setIcon(Icon.createWithResource(this,
            wasConnected ? R.drawable.ic_tile_disconnected : R.drawable.ic_tile_connected));
        tile.updateTile();
        // The connect or disconnect can block, so it runs off the main thread, with wasConnected
        // captured before anything changes.
        VpnWidgetHelper.executor.execute(() -> toggleVpn(wasConnected));
    }

    private void toggleVpn(boolean wasConnected) {
        boolean ok;
        try {
            if (wasConnected) {
                ok = VpnWidgetHelper.disconnectVpn(getApplicationContext());
            } else {
                // Try connecting directly; on a retryable failure fall back to the
                // transparent trampoline activity.
                ok = VpnWidgetHelper.connect(getApplicationContext());
            }
        } finally {
            // Cleared in finally so that an exception cannot leave all later taps ignored.
            VpnWidgetHelper.stopRequested = false;
        }
        // Only a failed connect that VpnWidgetHelper marks as retryable goes to the trampoline;
        // from API 34 on, startActivityAndCollapse is given a PendingIntent instead of an Intent.
        if (!ok && !wasConnected && VpnWidgetHelper.retryable) {
            // Fall back to trampoline activity
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startActivityAndCollapse(VpnConnectTrampolineActivity.createPendingIntent(this));
                } else {
                    startActivityAndCollapse(VpnConnectTrampolineActivity.createIntent(this));
                }
            } catch (Exception e) {
                Log.w("VpnTile", "trampoline start failed", e);
            }
        } else if (!ok && !wasConnected && !"ALREADY_CONNECTING".equals(VpnWidgetHelper.failReason)) {
            // Non-retryable failure — show feedback and open app
            if ("DATA_LIMIT".equals(VpnWidgetHelper.failReason)) {
                final String msg = VpnWidgetHelper.failureMessage();
                // toggleVpn runs on the executor, so the toast is posted to the main looper.
                new Handler(getMainLooper()).post(() -> showToast(msg));
            }
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if ("DATA_LIMIT".equals(VpnWidgetHelper.failReason)) {
                    // Passes openSheet=data_limit to the launched activity.
                    launch.putExtra("openSheet", "data_limit");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startActivityAndCollapse(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    startActivityAndCollapse(launch);
                }
            }
        }
        // Always sync widgets and tile state
        VpnWidgetProvider.updateAll(getApplicationContext());
        refreshTile();
    }

    private void refreshTile() {
        Tile tile = getQsTile();
        if (tile == null) return;
        boolean connected = VpnWidgetHelper.isVpnRunning(getApplicationContext());
        tile.setState(connected ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel("Astrix VPN");
        tile.setIcon(Icon.createWithResource(this,
            connected ? R.drawable.ic_tile_connected : R.drawable.ic_tile_disconnected));
        tile.updateTile();
    }
}
