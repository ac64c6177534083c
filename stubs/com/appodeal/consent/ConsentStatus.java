/*
 * Stand-in for the Appodeal consent SDK's ConsentStatus. Only the values the code names are declared.
 */
package com.appodeal.consent;

public enum ConsentStatus {
    NotRequired,
    Obtained
}
