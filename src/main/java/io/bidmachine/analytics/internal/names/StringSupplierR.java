/*
 * Yields one fixed string from invoke by decoding an encoded literal; callers share the single
 * INSTANCE.
 */
package io.bidmachine.analytics.internal.names;

import io.bidmachine.analytics.internal.util.StringDecoder;

import app.glass.ny2;
import app.glass.z14;

final class StringSupplierR extends z14 implements ny2 {
    public static final StringSupplierR INSTANCE = new StringSupplierR();

    public StringSupplierR() {
        super(0);
    }

    @Override
    public final String invoke() {
        // Decoded again on every call, with no caching, from the same literal that StringSupplierT
        // uses.
        return StringDecoder.decode("cmVtb3ZlSW1wcmVzc2lvbkRhdGFMaXN0ZW5lcg==");
    }
}
