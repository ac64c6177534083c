/*
 * Value object for debug settings that are skipped because the device hash is not listed; it keeps
 * that hash so the log can show it.
 */
package com.appodeal.consent.debug;

import kotlin.jvm.internal.Intrinsics;

/** Debug settings ignored because this device is not among the test device ids. */
public final class UnregisteredDevice implements DebugMode {

    public final String deviceId;

    public UnregisteredDevice(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        this.deviceId = deviceId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UnregisteredDevice)) return false;
        UnregisteredDevice that = (UnregisteredDevice) other;
        // Compares by string content, matching hashCode below, which never sees null because the
        // constructor rejects it.
        return Intrinsics.areEqual(deviceId, that.deviceId);
    }

    @Override
    public final int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public final String toString() {
        return "UnregisteredDevice(deviceId=" + deviceId + ")";
    }
}
