/*
 * Immutable value pairing an encryption mode with an optional blob key, compared and hashed by
 * both fields.
 */
package com.appodeal.ads.privacy;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptionConfig {
    public final EncryptionMode mode;
    public final String blobKey;

    public EncryptionConfig(EncryptionMode mode, String blobKey) {
        this.mode = mode;
        this.blobKey = blobKey;
    }

    /**
     * True only for ENCRYPT with a non-null, non-empty key; ENCRYPT with a null or empty key still
     * counts as unencrypted, as does any STRICT config.
     */
    public final boolean isEncrypted() {
        return this.mode == EncryptionMode.ENCRYPT && this.blobKey != null && this.blobKey.length() != 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncryptionConfig)) {
            return false;
        }
        EncryptionConfig encryptionConfig = (EncryptionConfig) obj;
        return this.mode == encryptionConfig.mode && Intrinsics.areEqual(this.blobKey, encryptionConfig.blobKey);
    }

    @Override
    public final int hashCode() {
        // Combines the fields as mode hash times 31 plus the key hash, using 0 for a null key, so
        // equal configs hash alike.
        int hashCode = this.mode.hashCode() * 31;
        String str = this.blobKey;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        return "EncryptionConfig(mode=" + this.mode + ", blobKey=" + this.blobKey + ")";
    }
}
