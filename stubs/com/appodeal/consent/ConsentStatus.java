/*
 * Stand-in for the Appodeal consent SDK's ConsentStatus. Only the value the code names is declared.
 */
package com.appodeal.consent;

public enum ConsentStatus {
    Obtained
}
