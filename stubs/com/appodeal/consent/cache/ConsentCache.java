/*
 * Stand-in for the Appodeal consent SDK's ConsentCache: each vendor's consent JSON as last stored.
 */
package com.appodeal.consent.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConsentCache {
    public final Map<String, String> consents = new ConcurrentHashMap<>();
}
