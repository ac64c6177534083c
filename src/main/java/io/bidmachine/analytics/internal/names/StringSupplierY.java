/*
 * Yields one fixed string from invoke by decoding an encoded literal; callers share the single
 * INSTANCE.
 */
package io.bidmachine.analytics.internal.names;

import io.bidmachine.analytics.internal.util.StringDecoder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StringSupplierY extends Lambda<String> implements Function0<String> {
    public static final StringSupplierY INSTANCE = new StringSupplierY();

    public StringSupplierY() {
        super(0);
    }

    @Override
    public final String invoke() {
        // Decoded again on each call, since no result is cached here.
        return StringDecoder.decode("Q1BN");
    }
}
