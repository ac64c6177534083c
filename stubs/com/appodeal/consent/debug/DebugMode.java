/*
 * Stand-in for the Appodeal consent SDK's DebugMode: the resolved outcome of the consent debug
 * settings (ActiveDebug, UnregisteredDevice or ReleaseBuildDebug); load resolves it for a context
 * with the first commit's DebugResolver.
 */
package com.appodeal.consent.debug;

import android.content.Context;

public interface DebugMode {
    static DebugMode load(Context context) {
        return DebugResolver.resolveDebugSettings(context);
    }
}
