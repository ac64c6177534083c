/*
 * Holds the per-group actions of one privacy policy, plus a shared table of which data groups each
 * privacy kind restricts, built once when the class loads.
 */
package com.appodeal.ads.privacy;

import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;

public final class GroupPolicy {

    public static final LinkedHashMap groupsByKind;

    /**
     * Maps each DataGroup to its GroupAction; readers treat a group absent here as PASS.
     */
    public final LinkedHashMap levels;

    public GroupPolicy(LinkedHashMap linkedHashMap) {
        this.levels = linkedHashMap;
    }

    static {
        Iterable iterable = PrivacyKind.ENTRIES;
        LinkedHashMap map = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10)), 16));

        for (Object obj : iterable) {
            PrivacyKind privacyKind = (PrivacyKind) obj;
            Set groups;
            // Kinds are matched by ordinal, so reordering PrivacyKind entries changes which groups
            // each kind restricts; ordinals 1 and 2 share the same set.
            switch (privacyKind.ordinal()) {
                case 0:
                    groups = SetsKt.setOf(new DataGroup[]{DataGroup.SENSITIVE_ID, DataGroup.NETWORK, DataGroup.PRECISE_LOCATION, DataGroup.DEVICE_FINGERPRINT, DataGroup.DEMOGRAPHICS});
                    break;
                case 1:
                case 2:
                    groups = SetsKt.setOf(new DataGroup[]{DataGroup.SENSITIVE_ID, DataGroup.PRECISE_LOCATION, DataGroup.DEMOGRAPHICS});
                    break;
                case 3:
                    groups = SetsKt.setOf(DataGroup.PRECISE_LOCATION);
                    break;
                case 4:
                    // Ordinal 4 restricts nothing, so a policy built only from it passes every
                    // group.
                    groups = SetsKt.emptySet();
                    break;
                default:
                    // Any ordinal past 4 throws here, which fails class initialization and leaves
                    // GroupPolicy unusable.
                    throw new NoWhenBranchMatchedException();
            }

            map.put(obj, groups);
        }
        groupsByKind = map;
    }
}
