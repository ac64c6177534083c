/*
 * Stand-in for the Appodeal SDK's network request type, which the request processors take. No
 * member of it is called.
 */
package com.appodeal.ads.networking;

public class NetworkRequest2 {
}
