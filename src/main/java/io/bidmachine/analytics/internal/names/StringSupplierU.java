/*
 * Yields one fixed string from invoke by decoding an encoded literal; callers share the single
 * INSTANCE.
 */
package io.bidmachine.analytics.internal.names;

import io.bidmachine.analytics.internal.util.StringDecoder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StringSupplierU extends Lambda<String> implements Function0<String> {
    public static final StringSupplierU INSTANCE = new StringSupplierU();

    public StringSupplierU() {
        super(0);
    }

    @Override
    public final String invoke() {
        // The literal is decoded again on every call, because nothing here caches the result.
        return StringDecoder.decode("b25JbXByZXNzaW9uU3VjY2Vzcw==");
    }
}
