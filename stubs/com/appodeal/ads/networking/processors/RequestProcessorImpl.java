/*
 * Stand-in for the Appodeal SDK's request processor. No ad server exists here, so a response has
 * nothing to act on and process leaves it as it is.
 */
package com.appodeal.ads.networking.processors;

import com.appodeal.ads.context.AppContextHolder;
import com.appodeal.ads.network.IndexProvider;
import com.appodeal.ads.network.NetworkResponse;
import com.appodeal.ads.networking.NetworkRequest2;
import com.appodeal.ads.privacy.EncryptionConfigProvider;
import com.appodeal.ads.services.ua.UserAgentInfo;
import com.appodeal.ads.targeting.TargetingSettings;

public final class RequestProcessorImpl implements RequestProcessor {
    public RequestProcessorImpl(IndexProvider indexProvider, AppContextHolder contextHolder,
            UserAgentInfo userAgentInfo, TargetingSettings targetingSettings,
            EncryptionConfigProvider encryptionConfigProvider) {
    }

    @Override
    public void process(NetworkRequest2 request, NetworkResponse.JsonResult response) {
    }
}
