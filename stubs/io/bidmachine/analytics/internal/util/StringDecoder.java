/*
 * Stand-in for BidMachine's StringDecoder. It decodes nothing: the encoded literal comes back as
 * it was given.
 */
package io.bidmachine.analytics.internal.util;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
