/*
 * Stand-in for the Appodeal consent SDK's PrivacyFormCache: where the privacy options form HTML is cached, a file in
 * the app's cache directory.
 */
package com.appodeal.consent.cache;

import android.content.Context;

import java.io.File;

public final class PrivacyFormCache {
    private PrivacyFormCache() {
    }

    public static File load(Context context) {
        return new File(context.getCacheDir(), "privacy_options_form.html");
    }
}
