/*
 * Builds the request processor from its dependencies and keeps one lazily created copy in
 * processorLazy, which DefaultRequestProcessor reads.
 */
package com.appodeal.ads.networking.processors;

import com.appodeal.ads.context.AppContextHolder;
import com.appodeal.ads.network.IndexProvider;
import com.appodeal.ads.networking.endpoint.EndpointRegistry;
import com.appodeal.ads.services.ua.UserAgentInfo;
import com.appodeal.ads.targeting.TargetingSettings;
import com.appodeal.ads.privacy.EncryptionConfigProvider;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class ProcessorFactory {

    /**
     * The factory runs once, on the first getValue, and every later read returns that same
     * processor.
     */
    public static final Lazy processorLazy = LazyKt.lazy(ProcessorFactory::createProcessor);

    /**
     * Each direct call makes a new processor with its own EncryptionConfigProvider backed by
     * AppStorage, separate from the shared lazy copy.
     */
    public static final RequestProcessorImpl createProcessor() {
        return new RequestProcessorImpl(
                (IndexProvider) EndpointRegistry.indexProviderLazy.getValue(),
                AppContextHolder.INSTANCE,
                UserAgentInfo.INSTANCE,
                TargetingSettings.INSTANCE,
                new EncryptionConfigProvider()
        );
    }

}
