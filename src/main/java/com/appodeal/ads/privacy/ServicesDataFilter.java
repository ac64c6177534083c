/*
 * Strips fields whose data group the GroupPolicy suppresses from the nested services_data object
 * of a request body, recording each removed value under its dotted path. It mutates root in place
 * and fills the caller's strippedFields map, which keeps removal order; nothing is returned.
 */
package com.appodeal.ads.privacy;

import com.appodeal.ads.ServiceGroupResolver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServicesDataFilter {

    // Moves fields of suppressed data groups out of "services_data" into strippedFields.
    public static final void filterServicesData(JSONObject root, GroupPolicy policy, ServiceGroupResolver groupReader, LinkedHashMap strippedFields) throws JSONException {
        JSONObject servicesData = root.optJSONObject("services_data");
        // A body whose services_data is missing or not an object is left unchanged.
        if (servicesData == null) {
            return;
        }

        Iterator<String> serviceKeys = servicesData.keys();
        Intrinsics.checkNotNullExpressionValue(serviceKeys, "keys(...)");

        // snapshot the keys since entries are removed while iterating
        for (String serviceKey : (List<String>) SequencesKt.toList(SequencesKt.asSequence(serviceKeys))) {

            JSONObject serviceData = servicesData.optJSONObject(serviceKey);
            // Entries that are not JSON objects are kept untouched.
            if (serviceData == null) {
                continue;
            }

            Iterator<String> fieldKeys = serviceData.keys();
            Intrinsics.checkNotNullExpressionValue(fieldKeys, "keys(...)");

            // snapshot again
            for (String field : (List<String>) SequencesKt.toList(SequencesKt.asSequence(fieldKeys))) {
                Intrinsics.checkNotNull(field);

                // Fields the resolver maps to no group are always kept.
                DataGroup group = (DataGroup) groupReader.invoke(field);

                if (group != null) {
                    policy.getClass();
                    Intrinsics.checkNotNullParameter(group, "group");

                    GroupAction action = (GroupAction) policy.levels.get(group);
                    // A group missing from the policy counts as PASS, so only explicit SUPPRESS
                    // entries remove data.
                    if (action == null) {
                        action = GroupAction.PASS;
                    }

                    if (action == GroupAction.SUPPRESS) {
                        // Example: field x of service a holding 1 is recorded as services_data.a.x
                        // mapped to 1, then removed.
                        strippedFields.put("services_data." + serviceKey + "." + field, serviceData.get(field));
                        serviceData.remove(field);
                    }
                }
            }

            // A service left with no fields, including one that arrived empty, is dropped
            // entirely.
            if (serviceData.length() == 0) {
                servicesData.remove(serviceKey);
            }
        }
    }
}
