/*
 * Carries device type, locale and colour theme for a request. Construction also requires
 * Build.VERSION.RELEASE to be non-null and throws otherwise.
 */
package com.appodeal.consent.networking;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
    public final String type;
    public final String locale;
    public final String colorTheme;

    public DeviceInfo(String type, String locale, String colorTheme) {
        String os = "Android";
        String osVersion = Build.VERSION.RELEASE;
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(locale, "locale");
        Intrinsics.checkNotNullParameter(os, "os");
        Intrinsics.checkNotNullParameter(osVersion, "osv");
        Intrinsics.checkNotNullParameter(colorTheme, "colorTheme");
        this.type = type;
        this.locale = locale;
        this.colorTheme = colorTheme;
    }
}
