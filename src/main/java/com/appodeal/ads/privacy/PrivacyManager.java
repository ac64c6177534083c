/*
 * Process-wide gate that answers whether a data group may be used, consulting whichever
 * GroupPolicy the replaceable policyProvider returns.
 */
package com.appodeal.ads.privacy;

import java.util.LinkedHashMap;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PrivacyManager {
    public static final PrivacyManager INSTANCE = new PrivacyManager();
    public static final ConsentRules rules = new ConsentRules();

    public static final ServiceKeyGroups keyGroups = new ServiceKeyGroups();
    /**
     * Volatile so a replaced provider is seen by all threads; it is invoked on every isAllowed
     * call.
     */
    public static volatile Function0 policyProvider = PrivacyManager::defaultPolicy;

    /**
     * Builds a fresh policy from COPPA alone each time it is called.
     */
    public static final GroupPolicy defaultPolicy() {
        LinkedHashMap groupsByKind = GroupPolicy.groupsByKind;
        return PolicyFactory.createPolicy(SetsKt.setOf(PrivacyKind.COPPA));
    }

    public static final boolean isAllowed(DataGroup group) {
        if (group == null) {
            // A null group, such as the one an unmapped key yields, is always allowed.
            return true;
        }
        GroupPolicy invoke = (GroupPolicy) policyProvider.invoke();
        invoke.getClass();
        Intrinsics.checkNotNullParameter(group, "group");
        GroupAction action = (GroupAction) invoke.levels.get(group);
        if (action == null) {
            action = GroupAction.PASS;
        }
        // Only PASS allows; SUPPRESS or any other action denies.
        return action == GroupAction.PASS;
    }

}
