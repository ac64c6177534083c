/*
 * Shuts down every tunnel type on any broadcast: WireGuard, OpenVPN, and IKEv2 if it is connected.
 * It then stops the foreground service and refreshes widget state. Each step has its own try
 * block, so one failing backend never prevents the others from stopping.
 */
package com.elbefen.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VpnDisconnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Context appCtx = ctx.getApplicationContext();

        try { WireGuardVpnPlugin.stopAllTunnels(appCtx); } catch (Exception ignored) {}
        try { OpenVpnPlugin.stopVpn(appCtx); } catch (Exception ignored) {}
        try {
            if (IkeV2Plugin.isProfileConnected(appCtx)) IkeV2Plugin.disconnectHeadless(appCtx);
        } catch (Exception ignored) {}
        try { appCtx.stopService(new Intent(appCtx, VpnForegroundService.class)); } catch (Exception ignored) {}

        try { VpnWidgetProvider.refresh(appCtx); } catch (Exception ignored) {}
        try { VpnWidgetHelper.checkTunnelDownAsync(appCtx); } catch (Exception ignored) {}
    }
}
