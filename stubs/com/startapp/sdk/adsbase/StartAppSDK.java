/*
 * Stand-in for the Start.io SDK entry point (StartAppSDK): initParams(...).init() records the app
 * id, and StartAppAd refuses to load until that has happened. No network is used.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    static volatile String appId;
    static volatile boolean testAds;

    public static InitParams initParams(Context context, String appId) {
        return new InitParams(appId);
    }

    public static void setTestAdsEnabled(boolean enabled) {
        testAds = enabled;
    }

    public static final class InitParams {
        private final String appId;

        InitParams(String appId) {
            this.appId = appId;
        }

        public InitParams setReturnAdsEnabled(boolean enabled) {
            return this;
        }

        public void init() {
            StartAppSDK.appId = appId;
        }
    }
}
