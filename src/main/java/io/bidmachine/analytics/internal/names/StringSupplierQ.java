/*
 * Yields one fixed string from invoke by decoding an encoded literal; callers share the single
 * INSTANCE.
 */
package io.bidmachine.analytics.internal.names;

import io.bidmachine.analytics.internal.util.StringDecoder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StringSupplierQ extends Lambda<String> implements Function0<String> {
    public static final StringSupplierQ INSTANCE = new StringSupplierQ();

    public StringSupplierQ() {
        super(0);
    }

    @Override
    public final String invoke() {
        // Decoded again on every call, with no caching, from the same literal that StringSupplierS
        // uses.
        return StringDecoder.decode("YWRkSW1wcmVzc2lvbkRhdGFMaXN0ZW5lcg==");
    }
}
