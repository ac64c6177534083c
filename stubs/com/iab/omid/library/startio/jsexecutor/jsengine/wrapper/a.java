/*
 * Stand-in for the Start.io OMID library's script-engine wrapper (wrapper.a), the sandbox the
 * executor drives: termination and console callbacks, evaluation and close.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine.wrapper;

import androidx.core.util.Consumer;
import androidx.javascriptengine.JavaScriptConsoleCallback;
import androidx.javascriptengine.TerminationInfo;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public interface a extends AutoCloseable {
    void a(Executor executor, Consumer<TerminationInfo> callback);

    void a(Consumer<TerminationInfo> callback);

    void a(Executor executor, JavaScriptConsoleCallback callback);

    void a();

    ListenableFuture<String> a(String script);

    @Override
    void close();
}
