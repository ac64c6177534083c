/*
 * Stand-in for the Appodeal SDK's ConsentRules, held by PrivacyManager and never read.
 */
package com.appodeal.ads.privacy;

public final class ConsentRules {
}
