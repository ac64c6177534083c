/*
 * Yields one fixed string from invoke by decoding an encoded literal; callers share the single
 * INSTANCE.
 */
package io.bidmachine.analytics.internal.names;

import io.bidmachine.analytics.internal.util.StringDecoder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StringSupplierR extends Lambda<String> implements Function0<String> {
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
