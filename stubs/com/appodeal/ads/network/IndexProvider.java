/*
 * Stand-in for the Appodeal SDK's IndexProvider, which the request processor is built with. No
 * member of it is called.
 */
package com.appodeal.ads.network;

public interface IndexProvider {
}
