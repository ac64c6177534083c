/*
 * Turns a resolved debug mode into the one-line text that resolveDebugSettings logs, choosing the
 * wording by the mode's concrete type.
 */
package com.appodeal.consent.debug;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

/**
 * Builds the log message that describes a resolved {@link DebugMode}.
 */
public abstract class DebugMessages {

    public static String describe(DebugMode debugMode) {
        Intrinsics.checkNotNullParameter(debugMode, "debug");
        if (debugMode instanceof ActiveDebug) {
            return "[Appodeal CMP] Debug geography " + ((ActiveDebug) debugMode).geography + " applied";
        }
        // The release-build case is one shared instance, so it is matched by equality rather than
        // by type.
        if (Intrinsics.areEqual(debugMode, ReleaseBuildDebug.INSTANCE)) {
            return "[Appodeal CMP] Debug settings ignored - release build";
        }
        if (debugMode instanceof UnregisteredDevice) {
            // The hash is quoted back so it can be pasted into testDeviceIds as is.
            return "[Appodeal CMP] Debug settings ignored - this device is not registered. "
                    + "Add testDeviceIds = [\"" + ((UnregisteredDevice) debugMode).deviceId
                    + "\"] to ConsentDebugSettings.";
        }
        // Reached only for a DebugMode other than these three, which selectDebugMode never
        // returns.
        throw new NoWhenBranchMatchedException();
    }
}
