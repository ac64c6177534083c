/*
 * Singleton RequestProcessor that checks both arguments for null and then forwards every call to
 * one shared processor taken from ProcessorFactory's lazy holder.
 */
package com.appodeal.ads.networking.processors;

import com.appodeal.ads.network.NetworkResponse;
import com.appodeal.ads.networking.NetworkRequest2;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultRequestProcessor implements RequestProcessor {

    public static final DefaultRequestProcessor instance = new DefaultRequestProcessor();

    /**
     * Resolved when instance is first initialized, so loading this class builds the shared
     * RequestProcessorImpl; later calls never re-resolve it and all callers share it.
     */
    public final RequestProcessor delegate = (RequestProcessor) ProcessorFactory.processorLazy.getValue();

    @Override
    public final void process(NetworkRequest2 request, NetworkResponse.JsonResult response) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(response, "response");
        delegate.process(request, response);
    }
}
