/*
 * Lazily built list pairing consent framework identifiers with the preference key or key prefix
 * each one uses.
 */
package com.appodeal.ads.regulator.shared;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;

public abstract class ConsentKeyPairs {

    /**
     * Kotlin's default lazy creates the array once, on first access, and returns that same array
     * afterward.
     */
    public static final Lazy pairsLazy = LazyKt.lazy(ConsentKeyPairs::defaultKeyPairs);

    public static final Pair[] defaultKeyPairs() {
        return new Pair[]{
            TuplesKt.to("IAB_TCF_V1.1", "IABConsent_"),
            TuplesKt.to("IAB_TCF_V2.2", "IABTCF_"),
            TuplesKt.to("IAB_US_PRIVACY", "IABUSPrivacy_String")
        };
    }
}
