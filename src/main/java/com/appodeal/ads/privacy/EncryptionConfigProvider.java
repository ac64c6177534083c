/*
 * Reads the encryption setting from privacy storage and turns it into an EncryptionConfig,
 * returning a fallback instead of throwing.
 */
package com.appodeal.ads.privacy;

import com.appodeal.ads.storage.AppStorage;
import com.appodeal.ads.storage.PrivacyStorage;

import kotlin.Result;
import kotlin.ResultKt;

public final class EncryptionConfigProvider {
    public final PrivacyStorage storage;

    public EncryptionConfigProvider(PrivacyStorage storage) {
        this.storage = storage;
    }

    public final EncryptionConfig loadConfig() {
        Object result;
        int i;
        // Fallback used when reading storage fails: STRICT with no key, which isEncrypted reports
        // as false.
        EncryptionConfig encryptionConfig = new EncryptionConfig(EncryptionMode.STRICT, null);
        try {
            int loadMode = this.storage.getEncryptionMode();
            // Only a stored mode of 1 selects ENCRYPT; any other value, such as 0 or 2, maps to
            // STRICT, and the stored blob key is kept either way.
            if (loadMode == 1) {
                i = 1;
            } else {
                i = 2;
            }
            EncryptionConfig encryptionConfig2 = new EncryptionConfig(i != 1 ? EncryptionMode.STRICT : EncryptionMode.ENCRYPT, this.storage.getBlobKey());
            result = encryptionConfig2;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // any failure while reading storage falls back to strict mode
        if (result instanceof Result.Failure) {
            result = encryptionConfig;
        }
        return (EncryptionConfig) result;
    }

    public EncryptionConfigProvider() {
        this(AppStorage.INSTANCE);
    }
}
