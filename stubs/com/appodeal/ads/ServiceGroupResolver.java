/*
 * Stand-in for the Appodeal SDK's ServiceGroupResolver: maps a services_data field to its data
 * group, or null for none.
 */
package com.appodeal.ads;

import com.appodeal.ads.privacy.DataGroup;

public interface ServiceGroupResolver {
    DataGroup invoke(String field);
}
