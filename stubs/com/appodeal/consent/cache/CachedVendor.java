/*
 * Stand-in for the Appodeal consent SDK's CachedVendor: a consent vendor known by name.
 */
package com.appodeal.consent.cache;

public final class CachedVendor {
    private final String name;

    public CachedVendor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
