/*
 * Stand-in for the OpenVPN engine's ProfileManager: holds the one-off profile registered for the
 * next launch.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {

    private static volatile VpnProfile temporaryProfile;

    public static void setTemporaryProfile(Context context, VpnProfile profile) {
        temporaryProfile = profile;
    }
}
