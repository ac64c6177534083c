/*
 * Stand-in for the OpenVPN engine's launch helper: starts the tunnel for a profile.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context, String startReason) {
        VpnStatus.logInfo("Starting profile " + profile.mName + " (" + startReason + ")");
        OpenVPNService.startTunnel(profile);
    }
}
