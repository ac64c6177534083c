/*
 * App details for a request: key, package name and package version are required to be non-null,
 * while bundleName is not checked and may be null.
 */
package com.appodeal.consent.networking;

import kotlin.jvm.internal.Intrinsics;

public final class AppRequestInfo {
    public final String key;
    public final String packageName;
    public final String packageVersion;
    public final String bundleName;

    public AppRequestInfo(String key, String packageName, String packageVersion, String bundleName) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(packageVersion, "packageVersion");
        this.key = key;
        this.packageName = packageName;
        this.packageVersion = packageVersion;
        this.bundleName = bundleName;
    }
}
