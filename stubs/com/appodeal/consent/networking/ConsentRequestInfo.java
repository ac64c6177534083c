/*
 * Stand-in for the Appodeal consent SDK's ConsentRequestInfo: the app, device and stored consent
 * a consent request sends.
 */
package com.appodeal.consent.networking;

import org.json.JSONObject;

public final class ConsentRequestInfo {
    public final AppRequestInfo app;
    public final DeviceInfo device;
    public final JSONObject consent;

    public ConsentRequestInfo(AppRequestInfo app, DeviceInfo device, JSONObject consent) {
        this.app = app;
        this.device = device;
        this.consent = consent;
    }
}
