/*
 * The OpenVPN plugin's name for the one protocol store (common.ProtocolStore).
 */
package app.glass;

import android.content.Context;

import common.ProtocolStore;

public final class ActiveVpnStore {
    private ActiveVpnStore() {
    }

    public static void setActiveType(Context context, String type) {
        ProtocolStore.setProtocol(context, type);
    }

    public static String getActiveType(Context context) {
        return ProtocolStore.getProtocol(context);
    }
}
