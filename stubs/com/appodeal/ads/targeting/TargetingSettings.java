/*
 * Stand-in for the Appodeal SDK's TargetingSettings (the ad-targeting settings), which the request processor is built with. Only its
 * INSTANCE is used.
 */
package com.appodeal.ads.targeting;

public final class TargetingSettings {
    public static final TargetingSettings INSTANCE = new TargetingSettings();

    private TargetingSettings() {
    }
}
