/*
 * Stand-in for the Appodeal consent SDK's ConsentManager. No consent server or form exists here:
 * no debug settings are registered, so getDebugSettings answers null.
 */
package com.appodeal.consent;

public final class ConsentManager {
    private static volatile ConsentDebugSettings debugSettings;

    private ConsentManager() {
    }

    public static ConsentDebugSettings getDebugSettings() {
        return debugSettings;
    }
}
