/*
 * Stand-in for the Appodeal SDK's GroupAction: what a privacy policy does with one data group.
 */
package com.appodeal.ads.privacy;

public enum GroupAction {
    PASS,
    SUPPRESS
}
