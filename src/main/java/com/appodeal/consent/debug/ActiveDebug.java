/*
 * Value object for debug settings that take effect, carrying the geography to force; equality and
 * hash depend only on that geography.
 */
package com.appodeal.consent.debug;

import com.appodeal.consent.ConsentDebugGeography;

import kotlin.jvm.internal.Intrinsics;

/** Debug settings that apply, forcing the given geography. */
public final class ActiveDebug implements DebugMode {

    public final ConsentDebugGeography geography;

    public ActiveDebug(ConsentDebugGeography geography) {
        Intrinsics.checkNotNullParameter(geography, "geography");
        this.geography = geography;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ActiveDebug)) return false;
        ActiveDebug that = (ActiveDebug) other;
        // Geographies are compared by reference with ==, so two instances are equal only when they
        // hold the same geography object.
        return geography == that.geography;
    }

    @Override
    public final int hashCode() {
        return geography.hashCode();
    }

    @Override
    public final String toString() {
        return "Active(geography=" + geography + ")";
    }
}
