/*
 * Stand-in for the Appodeal consent SDK's ConsentDebugGeography: the region a debug build may
 * pretend to be in. No code here names a value, so none is declared.
 */
package com.appodeal.consent;

public enum ConsentDebugGeography {
}
