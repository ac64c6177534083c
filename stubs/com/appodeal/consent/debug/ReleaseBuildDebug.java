/*
 * Stand-in for the Appodeal consent SDK's ReleaseBuildDebug: debug settings ignored because the
 * app is not debuggable.
 */
package com.appodeal.consent.debug;

public final class ReleaseBuildDebug implements DebugMode {
    public static final ReleaseBuildDebug INSTANCE = new ReleaseBuildDebug();

    private ReleaseBuildDebug() {
    }

    @Override
    public String toString() {
        return "ReleaseBuild";
    }
}
