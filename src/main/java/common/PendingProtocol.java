/*
 * The protocol choice a connect starts from. There is one protocol store, so this is its value.
 */
package common;

import android.content.Context;

public final class PendingProtocol {
    private PendingProtocol() {
    }

    public static String get(Context context) {
        return ProtocolStore.getProtocol(context);
    }
}
