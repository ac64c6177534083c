/*
 * Stand-in for the InMobi SDK entry point (InMobiSdk). There is no ad network here:
 * initFromContentProvider only keeps the application context it was started with.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private static volatile Context appContext;

    private InMobiSdk() {
    }

    public static void initFromContentProvider(Context context) {
        if (context != null) {
            appContext = context;
        }
    }
}
