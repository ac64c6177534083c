/*
 * Stand-in for the Appodeal consent SDK's ConsentFormCache: where the consent form HTML is cached, a file in
 * the app's cache directory.
 */
package com.appodeal.consent.cache;

import android.content.Context;

import java.io.File;

public final class ConsentFormCache {
    private ConsentFormCache() {
    }

    public static File load(Context context) {
        return new File(context.getCacheDir(), "consent_form.html");
    }
}
