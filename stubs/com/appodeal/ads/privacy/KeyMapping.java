/*
 * Stand-in for the Appodeal SDK's KeyMapping: which data group a request field belongs to. The
 * code names no entry, so the table is empty and every key maps to no group.
 */
package com.appodeal.ads.privacy;

import java.util.Arrays;
import java.util.List;

public enum KeyMapping {
    ;

    public static final List<KeyMapping> ENTRIES = Arrays.asList(values());

    public final String field;
    public final DataGroup group;

    KeyMapping(String field, DataGroup group) {
        this.field = field;
        this.group = group;
    }
}
