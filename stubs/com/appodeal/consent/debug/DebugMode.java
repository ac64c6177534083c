/*
 * Stand-in for the Appodeal consent SDK's DebugMode: the resolved outcome of the consent debug
 * settings (ActiveDebug, UnregisteredDevice or ReleaseBuildDebug).
 */
package com.appodeal.consent.debug;

public interface DebugMode {
}
