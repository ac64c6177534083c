/*
 * Refreshes the home screen widget whenever VpnManager broadcasts an event. Other actions and
 * devices older than Android 11 are ignored.
 */
package com.elbefen.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnManager;
import android.os.Build;

public class Ikev2EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        if (!VpnManager.ACTION_VPN_MANAGER_EVENT.equals(intent.getAction())) return;
        Context appCtx = ctx.getApplicationContext();
        try { VpnWidgetProvider.refresh(appCtx); } catch (Exception ignored) {}
    }
}
