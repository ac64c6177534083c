/*
 * Stand-in for the AmneziaWG Key: a 32-byte Curve25519 key as used in WireGuard configs, written
 * as standard Base64 (44 characters).
 */
package org.amnezia.awg.crypto;

import java.util.Base64;

public final class Key {

    private static final int KEY_LENGTH = 32;

    private final byte[] bytes;

    Key(byte[] bytes) {
        if (bytes.length != KEY_LENGTH) throw new IllegalArgumentException("Key must be " + KEY_LENGTH + " bytes");
        this.bytes = bytes.clone();
    }

    /** Throws IllegalArgumentException unless the text is Base64 of exactly 32 bytes. */
    public static Key fromBase64(String base64) {
        if (base64 == null || base64.length() != 44 || !base64.endsWith("=")) {
            throw new IllegalArgumentException("Key is not 44 Base64 characters");
        }
        return new Key(Base64.getDecoder().decode(base64));
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    byte[] getBytes() {
        return bytes.clone();
    }
}
