/*
 * Stand-in for the Appodeal SDK's InAppPurchase, the purchase its validation takes. No member of it
 * is called.
 */
package com.appodeal.ads.inapp;

public class InAppPurchase {
}
