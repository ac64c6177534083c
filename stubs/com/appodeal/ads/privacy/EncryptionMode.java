/*
 * Stand-in for the Appodeal SDK's EncryptionMode: how request data is protected.
 */
package com.appodeal.ads.privacy;

public enum EncryptionMode {
    ENCRYPT,
    STRICT
}
