/*
 * Stand-in for the Appodeal SDK's UserAgentInfo (the user-agent source), which the request processor is built with. Only its
 * INSTANCE is used.
 */
package com.appodeal.ads.services.ua;

public final class UserAgentInfo {
    public static final UserAgentInfo INSTANCE = new UserAgentInfo();

    private UserAgentInfo() {
    }
}
