/*
 * Stand-in for the Appodeal SDK's purchase-validation callback. No member of it is called.
 */
package com.appodeal.ads.inapp;

public interface InAppPurchaseValidateCallback {
}
