/*
 * Stand-in for the Appodeal consent SDK's vendor list. No ad network SDK is present here, so no
 * vendor keeps a consent string.
 */
package com.appodeal.consent.cache;

import java.util.Collections;
import java.util.List;

public final class CachedVendors {
    private CachedVendors() {
    }

    public static List<CachedVendor> getVendors() {
        return Collections.emptyList();
    }
}
