/*
 * Contract for handling a parsed JSON network response together with the request that produced it.
 */
package com.appodeal.ads.networking.processors;

import com.appodeal.ads.network.NetworkResponse;
import com.appodeal.ads.networking.NetworkRequest2;

public interface RequestProcessor {
    void process(NetworkRequest2 request, NetworkResponse.JsonResult response);
}
