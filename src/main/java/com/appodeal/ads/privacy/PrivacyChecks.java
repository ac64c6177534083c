/*
 * Entry points for privacy checks by data group or by field key, each bypassed when skipCheck is
 * true.
 */
package com.appodeal.ads.privacy;

import kotlin.jvm.internal.Intrinsics;

public abstract class PrivacyChecks {

    public static final boolean isGroupAllowed(DataGroup group, boolean skipCheck) {
        Intrinsics.checkNotNullParameter(group, "group");
        return skipCheck || PrivacyManager.isAllowed(group);
    }

    public static final boolean isKeyAllowed(String key, boolean skipCheck) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A key absent from keyGroups yields a null group, which PrivacyManager allows.
        return skipCheck || PrivacyManager.isAllowed((DataGroup) PrivacyManager.keyGroups.groupsByKey.get(key));
    }
}
