/*
 * Stand-in for the Appodeal SDK's AppContextHolder (the application context holder), which the request processor is built with. Only its
 * INSTANCE is used.
 */
package com.appodeal.ads.context;

public final class AppContextHolder {
    public static final AppContextHolder INSTANCE = new AppContextHolder();

    private AppContextHolder() {
    }
}
