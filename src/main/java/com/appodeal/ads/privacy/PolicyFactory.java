/*
 * Builds a GroupPolicy from a set of privacy kinds by marking each data group SUPPRESS when any
 * kind's group set in GroupPolicy.groupsByKind contains it, and PASS otherwise.
 */
package com.appodeal.ads.privacy;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public abstract class PolicyFactory {

    public static final GroupPolicy createPolicy(Set kinds) {
        Intrinsics.checkNotNullParameter(kinds, "kinds");
        Iterable iterable = DataGroup.ENTRIES;
        // Sized from the number of DataGroup entries, with a floor of 16, so the map holds every
        // group without resizing.
        LinkedHashMap map = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10)), 16));

        for (Object obj : iterable) {
            DataGroup dataGroup = (DataGroup) obj;
            GroupAction groupAction = GroupAction.PASS;
            // An empty kinds set leaves every group at PASS.
            if (kinds instanceof Collection && kinds.isEmpty()) {
                map.put(dataGroup, groupAction);
            } else {
                Iterator it = kinds.iterator();
                while (it.hasNext()) {
                    // getValue throws for a kind absent from groupsByKind, and the first match
                    // ends the scan. Example: a kind mapped only to PRECISE_LOCATION suppresses
                    // that group and passes all others.
                    if (((Set) MapsKt.getValue(GroupPolicy.groupsByKind, (PrivacyKind) it.next())).contains(dataGroup)) {
                        groupAction = GroupAction.SUPPRESS;
                        break;
                    }
                }
                map.put(dataGroup, groupAction);
            }
        }
        return new GroupPolicy(map);
    }

}
