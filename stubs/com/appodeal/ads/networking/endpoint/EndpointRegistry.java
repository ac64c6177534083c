/*
 * Stand-in for the Appodeal SDK's EndpointRegistry: the one lazily made IndexProvider.
 */
package com.appodeal.ads.networking.endpoint;

import com.appodeal.ads.network.IndexProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class EndpointRegistry {
    public static final Lazy<IndexProvider> indexProviderLazy = LazyKt.lazy(() -> new IndexProvider() {
    });

    private EndpointRegistry() {
    }
}
