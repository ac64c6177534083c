/*
 * The IKEv2 plugin's name for the one protocol store (common.ProtocolStore).
 */
package app.glass;

import android.content.Context;

import common.ProtocolStore;

public final class TunnelStateStore {
    private TunnelStateStore() {
    }

    public static void saveTunnelType(Context context, String type) {
        ProtocolStore.setProtocol(context, type);
    }
}
