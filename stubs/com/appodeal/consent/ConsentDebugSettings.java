/*
 * Stand-in for the Appodeal consent SDK's ConsentDebugSettings: a forced geography and the hashed
 * ids of test devices it applies to.
 */
package com.appodeal.consent;

import java.util.List;

public final class ConsentDebugSettings {
    private final ConsentDebugGeography geography;
    private final List<String> testDeviceIds;

    public ConsentDebugSettings(ConsentDebugGeography geography, List<String> testDeviceIds) {
        this.geography = geography;
        this.testDeviceIds = testDeviceIds;
    }

    public ConsentDebugGeography getGeography() {
        return geography;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }
}
