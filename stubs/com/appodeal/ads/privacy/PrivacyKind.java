/*
 * Stand-in for the Appodeal SDK's PrivacyKind: the privacy regimes a policy is built from. Only
 * COPPA is named by the code, so it is the only entry (ordinal 0, which restricts every group).
 */
package com.appodeal.ads.privacy;

import java.util.Arrays;
import java.util.List;

public enum PrivacyKind {
    COPPA;

    public static final List<PrivacyKind> ENTRIES = Arrays.asList(values());
}
