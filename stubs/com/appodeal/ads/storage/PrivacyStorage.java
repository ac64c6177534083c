/*
 * Stand-in for the Appodeal SDK's PrivacyStorage: the stored encryption mode and blob key.
 */
package com.appodeal.ads.storage;

public interface PrivacyStorage {
    int getEncryptionMode();

    String getBlobKey();
}
