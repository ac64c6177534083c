/*
 * Lookup table from field key to DataGroup, built from every KeyMapping entry when constructed.
 */
package com.appodeal.ads.privacy;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class ServiceKeyGroups {

    public final LinkedHashMap groupsByKey;

    public ServiceKeyGroups() {
        Iterable iterable = KeyMapping.ENTRIES;
        // Capacity follows the entry count with a floor of 16.
        LinkedHashMap map = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10)), 16));

        for (Object obj : iterable) {
            KeyMapping keyMapping = (KeyMapping) obj;
            Pair pair = TuplesKt.to(keyMapping.field, keyMapping.group);
            // If two entries share a field, the later one's group overwrites the earlier.
            map.put(pair.getFirst(), pair.getSecond());
        }
        this.groupsByKey = map;
    }
}
