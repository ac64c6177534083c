/*
 * Stand-in for the Appodeal SDK's DataGroup: the kinds of request data a privacy policy can
 * suppress. ENTRIES lists them in declaration order.
 */
package com.appodeal.ads.privacy;

import java.util.Arrays;
import java.util.List;

public enum DataGroup {
    SENSITIVE_ID,
    NETWORK,
    PRECISE_LOCATION,
    DEVICE_FINGERPRINT,
    DEMOGRAPHICS;

    public static final List<DataGroup> ENTRIES = Arrays.asList(values());
}
