/*
 * Stand-in for the Appodeal consent SDK's ConsentUpdateRequestParameters: the context a consent
 * update runs in and the app key it sends.
 */
package com.appodeal.consent;

import android.content.Context;

public final class ConsentUpdateRequestParameters {
    public final Context context;
    private final String key;

    public ConsentUpdateRequestParameters(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
