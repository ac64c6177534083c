/*
 * Stand-in for the Appodeal SDK's AppStorage. Nothing has been stored here: mode 0 and no blob
 * key, which EncryptionConfigProvider turns into STRICT with no key.
 */
package com.appodeal.ads.storage;

public final class AppStorage implements PrivacyStorage {
    public static final AppStorage INSTANCE = new AppStorage();

    private volatile int encryptionMode;
    private volatile String blobKey;

    @Override
    public int getEncryptionMode() {
        return encryptionMode;
    }

    @Override
    public String getBlobKey() {
        return blobKey;
    }
}
